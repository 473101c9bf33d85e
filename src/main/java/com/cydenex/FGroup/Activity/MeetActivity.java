/*
 * Shows a pull-to-refresh list of RYAnimalBean entries fetched from FGRequest.getUserAnimals in
 * pages of 30. A pull-down reloads from offset zero, and a pull-up appends using the adapter's
 * item count as the offset. Tapping an entry opens a one-to-one chat or RYAnimalInfoActivity
 * filled from the entry's fields. Network callbacks switch to the UI thread before touching the
 * adapter or the refresh layout.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMConversationType;
import com.cydenex.FGroup.Adapter.Meet2Adapter;
import com.cydenex.FGroup.Bean.RYAnimalBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.List;

public class MeetActivity extends FGBaseActivity {

    private SmartRefreshLayout refreshLayout;
    /**
     * Holds only the most recently fetched page; it is still null when the adapter is constructed.
     */
    private List<RYAnimalBean> users;
    private Meet2Adapter meet2Adapter;

    @Override
    protected void prepareUI() {
        NavigationItem backItem = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20).setText("遇见", 0).build();
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NavigationBar.Builder navBarBuilder = NavigationBar.Builder(this).addLeftItem(backItem).setText("相遇的伙伴").setBackground(R.color.colorBlueTheme);
        // From API 23 the theme-aware getColor overload is used; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navBarBuilder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            navBarBuilder.setTextColor(getResources().getColor(R.color.white));
        }
        RecyclerView meetRV = findViewById(R.id.rv_meet);
        meetRV.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getNewComeAcrossFriends(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getNewComeAcrossFriends(false);
            }
        });
        meet2Adapter = new Meet2Adapter(users, this, new Meet2Adapter.OnUserClickListener() {
            @Override
            public void willChat(Long chatid) {
                Intent intent = new Intent(MeetActivity.this, ChatActivity.class);
                // Chat extras give the conversation type as C2C and the chat id as a string.
                intent.putExtra("CHAT_TYPE",TIMConversationType.C2C);
                intent.putExtra("CHAT_IDENTITY",String.valueOf(chatid));
                startActivity(intent);
            }

            @Override
            public void previewUser(RYAnimalBean user) {
                Intent intent = new Intent(MeetActivity.this, RYAnimalInfoActivity.class);
                // REL_ID is added only for a positive id, and BUY_USER falls back to 0 when the
                // buyer is null.
                if (user.getRelid() !=null && user.getRelid()>0) {
                    intent.putExtra("REL_ID", user.getRelid());
                }
                intent.putExtra("ANIMAL_ID", user.getAnimalid());
                intent.putExtra("ANIMAL_CODE", user.getAnimalcode());
                intent.putExtra("ANIMAL_NAME", user.getName());
                intent.putExtra("ANIMAL_PHOTO", user.getPhoto());
                intent.putExtra("ADOPT", user.getAdopt());
                intent.putExtra("BUY_USER", user.getBuyuser() != null ? user.getBuyuser().intValue() : 0);
                startActivity(intent);
            }
        }, this);
        meetRV.setAdapter(meet2Adapter);
    }

    @Override
    protected void afterUI() {
        // The first load runs only with a token; without one, the list stays empty until the user
        // pulls to refresh.
        if (UserManager.sharedInfo().getToken() != null) {
            getNewComeAcrossFriends(true);
        }
    }

    /**
     * reload true asks for offset 0. reload false uses the current item count, so with 30 items
     * shown the next request starts at 30. A load-more on an empty list sends no request and just
     * stops the spinners.
     */
    private void getNewComeAcrossFriends(final boolean reload) {
        int skip = 0;
        if (!reload) {
            if (meet2Adapter.getItemCount() > 0) {
                skip = meet2Adapter.getItemCount();
            } else {
                // Both finish calls are made because the caller could be either the refresh or the
                // load-more gesture.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                return;
            }
        }
        String token = UserManager.sharedInfo().getToken();
        FGRequest.getUserAnimals(token, skip, 30, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showToastShortTime("信息获取失败，请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(final String responseString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and adapter updates run here on the UI thread; only retCode 200
                        // counts as success.
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if (responseBean.getRetCode() == 200) {
                            // refresh replaces the adapter contents with this page, while loadMore
                            // appends it. Each path stops only its own spinner.
                            users = ResponseBean.objectArrayInstance(responseBean.getData(), RYAnimalBean.class);
                            if (reload) {
                                meet2Adapter.refresh(users);
                                refreshLayout.finishRefresh();
                            } else {
                                meet2Adapter.loadMore(users);
                                refreshLayout.finishLoadMore();
                            }

                        } else {
                            // Any other retCode shows the server's description and stops both
                            // spinners.
                            showToastShortTime(responseBean.getRetDesc());
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_meet;
    }

}

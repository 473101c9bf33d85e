/*
 * Shows one user's stories as a paged list with pull-to-refresh and load-more. The user id and
 * title come from the intent. afterUI creates the StageManager that holds the list and issues the
 * first request, or closes the screen after half a second when the id is missing or not positive.
 * requestUserStory either replaces the list with the first page or appends the page that follows
 * the last loaded stage id, and it ends the refresh or load-more indicator on each outcome.
 * Results from a stage detail screen update or remove the matching entry.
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
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.StageManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UserStoryActivity extends FGBaseActivity {

    /**
     * Intent extra keys: the title is a string shown in the navigation bar, and the user is a long
     * id.
     */
    public static final String STORY_TITLE_KEY = "STORY_TITLE";
    public static final String STORY_USER_KEY = "STORY_USER";

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private StageManager stageManager;
    private Long userId;

    @Override
    protected void prepareUI() {
        String title = getIntent().getStringExtra(STORY_TITLE_KEY);
        // A missing title becomes an empty string, so the navigation bar never receives null.
        title = title == null ? "" : title;
        NavigationItem backItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .build();
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NavigationBar.Builder builder = NavigationBar.Builder(this)
                .addLeftItem(backItem)
                .setText(title)
                .setBackground(R.color.colorBlueTheme);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            builder.setTextColor(getResources().getColor(R.color.white));
        }

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling down reloads from the first page, passing no stage id.
                requestUserStory(true, null);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The last loaded stage's id is the paging cursor. When lastOne is null nothing is
                // requested, and stageManager must already exist, which afterUI provides.
                if (stageManager.lastOne() != null) {
                    requestUserStory(false, stageManager.lastOne().getStageid());
                }
            }
        });
    }

    @Override
    protected void afterUI() {
        // Created here rather than in prepareUI, and the load-more listener above depends on it.
        stageManager = new StageManager(this, recyclerView, 1, 0, null);
        userId = getIntent().getLongExtra(STORY_USER_KEY, 0);
        // A missing extra gives 0, so it is rejected here along with negative ids. The screen
        // finishes after 500 ms through a timer whose task hops to the UI thread, leaving the
        // toast on screen for that time.
        if (userId <= 0) {
            showToastShortTime("用户字段缺失!");
            Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }, 500);
            return;
        }
        requestUserStory(true, null);
    }

    private void requestUserStory(final boolean clear, Long stageId) {
        // Proceeds only for a full refresh or a real cursor; a load-more with a null or zero stage
        // id just stops the indicators.
        if (clear || (stageId != null && stageId != 0)) {
            // Without a token no request is made and both indicators stop.
            if (UserManager.sharedInfo().getToken() == null) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showToastShortTime("请先登录");
            } else {
                FGRequest.userStory(UserManager.sharedInfo().getToken(), userId, stageId, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                showToastShortTime("获取故事失败,请检查网络");
                            }
                        });
                    }

                    @Override
                    public void netSuccess(final String responseString) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing and list updates run on the UI thread. clear chooses
                                // between replacing the list and appending to it, and only the
                                // matching indicator is finished.
                                ResponseBean bean = ResponseBean.responseForString(responseString);
                                if (bean.getRetCode() == 200) {
                                    ArrayList<StageBean> storyList = ResponseBean.objectArrayInstance(bean.getData(), StageBean.class);
                                    if (clear) {
                                        stageManager.refresh(storyList);
                                        refreshLayout.finishRefresh();
                                    } else {
                                        stageManager.loadMore(storyList);
                                        refreshLayout.finishLoadMore();
                                    }
                                } else {
                                    // On a non-200 code both indicators are stopped, since the
                                    // request may have come from either gesture.
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    showToastShortTime(bean.getRetDesc());
                                }
                            }
                        });

                    }
                });
            }
        } else {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This handles only request code STAGE_RESULT_TAG. A delete flag of true removes the
        // returned stage; otherwise the list entry is updated with the returned copy.
        if (resultCode == RESULT_OK) {//修改成功
            if (requestCode == StageContentActivity.STAGE_RESULT_TAG) {
                StageBean bean = (StageBean) data.getSerializableExtra("STAGE_CONTENT");
                boolean delete = data.getBooleanExtra("delete", false);
                if (delete) {
                    stageManager.delete(bean);
                } else {
                    stageManager.refresh(bean);
                }
            }
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.layout_base_list;
    }

}

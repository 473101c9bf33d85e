/*
 * Lists the current user's friends from UserManager, sorted by first head letter, with a side bar
 * that jumps to a letter and pull-to-refresh that fetches the list again. Tapping a friend opens
 * UserActivity, and the chat action opens a one-to-one ChatActivity. A change listener registered
 * in afterUI and removed in onDestroy reloads the list when the manager's friends change, unless a
 * refresh is running, and empties it on logout. The friends field is what both the adapter and the
 * side-bar lookup read.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMConversationType;
import com.cydenex.FGroup.Adapter.FriendListAdapter;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 好友列表界面
 */
public class FriendsActivity extends FGBaseActivity {

    @Override
    protected int bindLayoutId() {
        return R.layout.layout_base_list;
    }

    @Override
    protected void prepareUI() {
        NavigationItem left = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("我", 10)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();

        NavigationBar.Builder(this)
                .addLeftItem(left)
                .setText("我的圈友")
                .setBackground(R.color.colorBlueTheme);

        // Sorted before the adapter is built so that list positions line up with the side-bar
        // search.
        friends = UserManager.sharedInfo().getFriends();

        if (friends!=null&&friends.size()>0) {
            Collections.sort(friends, comparator);
        }

        WaveSideBar sideBar = findViewById(R.id.side_bar);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                if (friends == null) {
                    return;
                }
                for (int i = 0; i < friends.size(); i++) {
                    // The list is sorted by the same letter, so the first match is the top of that
                    // letter's group: with letters A, A, B, picking B scrolls to index 2. With no
                    // match, nothing scrolls.
                    if (friends.get(i).getFirstHeadLetter().equals(index)) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) listFriends.getLayoutManager();
                        // Offset 0 puts the matched friend at the very top of the list.
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });

        listFriends = findViewById(R.id.rv_list);
        listFriends.setLayoutManager(new LinearLayoutManager(listFriends.getContext()));

        refreshLayout = findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                requestFriendList();
            }
        });
    }

    @Override
    protected void afterUI() {
        // The adapter gets the same list object the side bar searches.
        friendListAdapter = new FriendListAdapter(friends, this, new FriendListAdapter.OnFriendClickListener() {
            @Override
            public void willPreviewMember(UserBean member, int indexInList) {
                Intent intent = new Intent(FriendsActivity.this, UserActivity.class);
                intent.putExtra("USER_ID", member.getUserid());
                startActivity(intent);
            }

            @Override
            public void willChat(UserBean member, int indexInList) {
                Intent intent = new Intent(FriendsActivity.this, ChatActivity.class);
                intent.putExtra("CHAT_TYPE", TIMConversationType.C2C);
                intent.putExtra("CHAT_IDENTITY", String.valueOf(member.getUserid()));
                startActivity(intent);
            }
        });
        listFriends.setAdapter(friendListAdapter);
        // Paired with the removal in onDestroy so the manager stops calling into this activity
        // once it is gone.
        UserManager.sharedInfo().addListener(changeListener);
    }

    @Override
    public void onDestroy() {
        UserManager.sharedInfo().removeListener(changeListener);
        super.onDestroy();
    }

    private RecyclerView listFriends;

    private FriendListAdapter friendListAdapter;

    private List<UserBean> friends;

    private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener() {
        @Override
        public void change(UserManager.UserKey key) {
            // While a pull-to-refresh is running, friend-list notifications are ignored and the
            // refresh callback does the reload instead.
            if (!networkGet&&key == UserManager.UserKey.USER_KEY_FRIENDS) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getFriendsFromManager();
                    }
                });
            }else if (key == UserManager.UserKey.USER_KEY_LOGOUT){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Logout empties the displayed list by handing the adapter null.
                        friendListAdapter.refresh(null);
                    }
                });
            }
        }
    };

    private SmartRefreshLayout refreshLayout;

    /**
     * True from the start of requestFriendList until its callback runs.
     */
    private boolean networkGet = false;

    private void requestFriendList(){
        networkGet = true;
        UserManager.retryToGetFriends(3, new UserManager.UserInfoCompletion() {
            @Override
            public void operationSucceed(final boolean succeed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (succeed) {
                            getFriendsFromManager();
                        }else {
                            showToastShortTime("获取好友失败,请重试!");
                        }
                        // Called on success and on a false result alike, so the pull spinner
                        // always stops.
                        refreshLayout.finishRefresh();
                    }
                });
                networkGet = false;
            }

            @Override
            public void operationFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        showToastShortTime("获取好友失败,请检查网络!");
                    }
                });
                networkGet = false;
            }
        });
    }

    private void getFriendsFromManager(){
        List<UserBean> friends = UserManager.sharedInfo().getFriends();
        // A null list from the manager leaves the current display as it is.
        if (friends != null) {
            Collections.sort(friends, comparator);
            // The side bar looks letters up in the field, so it gets the list the adapter shows.
            this.friends = friends;
            friendListAdapter.refresh(friends);
        }
    }

    /**
     * Orders friends by String.compareTo on their first head letters, so "A" sorts before "B";
     * Collections.sort is stable, so friends sharing a letter keep their previous order.
     */
    Comparator<UserBean> comparator = new Comparator<UserBean>() {
        @Override
        public int compare(UserBean o1, UserBean o2) {
            String o1Str = o1.getFirstHeadLetter();
            String o2Str = o2.getFirstHeadLetter();
            int re = o1Str.compareTo(o2Str);
            if (re == 0) {
                re = o1Str.compareTo(o2Str);
            }
            return re;
        }
    };
}

/*
 * Shows the friend list from UserManager, sorted by first head letter, in a RecyclerView with a
 * side index bar and pull-to-refresh. prepareUI loads and sorts the cached list, and afterUI
 * builds the adapter and subscribes to UserManager changes. A pull starts a network fetch with
 * networkGet set, and its callbacks reload the list on the UI thread and end the refresh. While
 * networkGet is true, friend-change events are ignored, so the fetch's own callback does the
 * reload. A logout event clears the adapter.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMConversationType;
import com.cydenex.FGroup.Activity.ChatActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Adapter.FriendListAdapter;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FriendFragment extends FGBaseFragment {
    private RecyclerView listFriends;
    private List<UserBean> friends;
    private FriendListAdapter friendListAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Each branch posts its work to the UI thread because it touches the adapter.
     */
    private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener() {
        @Override
        public void change(UserManager.UserKey key) {
            if (!networkGet && key == UserManager.UserKey.USER_KEY_FRIENDS) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getFriendsFromManager();
                    }
                });
            } else if (key == UserManager.UserKey.USER_KEY_LOGOUT) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        friendListAdapter.refresh(null);
                    }
                });
            }
        }
    };

    /**
     * Set by requestFriendList and cleared by both of its callbacks.
     */
    private boolean networkGet = false;

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void prepareUI(View view) {
        friends = UserManager.sharedInfo().getFriends();
        // Collections.sort reorders the list returned by the manager in place rather than a copy
        // made here.
        if (friends != null && friends.size() > 0) {
            Collections.sort(friends, comparator);
        }

        WaveSideBar sideBar = view.findViewById(R.id.side_bar);
        sideBar.setVisibility(View.VISIBLE);

        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                if (friends == null) {
                    return;
                }
                // The list is sorted by letter, so the first match starts that letter's section.
                // With letters [A, A, B] and index "B", i = 2 scrolls to the third friend, placed
                // at the top by offset 0. If no friend matches, the list does not move.
                for (int i = 0; i < friends.size(); i++) {
                    if (friends.get(i).getFirstHeadLetter().equals(index)) {
                        ((LinearLayoutManager) listFriends.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });

        // The side-bar listener above reads listFriends only when a letter is selected, by which
        // time this assignment has run.
        listFriends = view.findViewById(R.id.rv_list);
        listFriends.setLayoutManager(new LinearLayoutManager(listFriends.getContext()));

        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestFriendList();
            }
        });
    }

    @Override
    protected void afterUI() {
        // The adapter is created only here, after prepareUI, and the change listener is added once
        // it exists; onDestroy removes it.
        UserManager.sharedInfo().addListener(changeListener);
        // Preview opens UserActivity with the user id. Chat opens a C2C ChatActivity with the id
        // as a string.
        friendListAdapter = new FriendListAdapter(friends, getActivity(), new FriendListAdapter.OnFriendClickListener() {
            @Override
            public void willPreviewMember(UserBean userBean, int position) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("USER_ID", userBean.getUserid());
                getActivity().startActivity(intent);
            }

            @Override
            public void willChat(UserBean userBean, int position) {
                Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                chatIntent.putExtra("CHAT_TYPE", TIMConversationType.C2C);
                chatIntent.putExtra("CHAT_IDENTITY", String.valueOf(userBean.getUserid()));
                getActivity().startActivity(chatIntent);
            }
        });

        listFriends.setAdapter(friendListAdapter);
    }

    @Override
    public void onDestroy() {
        UserManager.sharedInfo().removeListener(changeListener);
        super.onDestroy();
    }

    private void requestFriendList() {
        networkGet = true;

        // getActivity() is checked in both callbacks because the fragment may be detached when the
        // request completes.
        UserManager.retryToGetFriends(3, new UserManager.UserInfoCompletion() {
            @Override
            public void operationSucceed(final boolean needUpdate) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // needUpdate false is reported as a failure toast. In either case the
                        // refresh indicator is stopped.
                        if (needUpdate) {
                            getFriendsFromManager();
                        } else {
                            showToastShortTime("获取好友失败,请重试!");
                        }

                        refreshLayout.finishRefresh();
                    }
                });

                // This is cleared on the callback's thread right after posting, so it can be false
                // before the posted reload runs.
                networkGet = false;
            }

            @Override
            public void operationFailed() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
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

    private void getFriendsFromManager() {
        List<UserBean> friendsList = UserManager.sharedInfo().getFriends();
        // A null list leaves the current entries shown. Otherwise, friends is replaced too, so the
        // side bar scans the same order the adapter shows.
        if (friendsList != null) {
            Collections.sort(friendsList, comparator);
            friends = friendsList;
            friendListAdapter.refresh(friendsList);
        }
    }

    /**
     * Orders friends by String.compareTo on their first head letters, e.g. "A" vs "C" gives a
     * negative result, so A comes first. Equal letters compare as 0 in either branch, and
     * Collections.sort is stable, so friends sharing a letter keep their incoming order.
     */
    Comparator<UserBean> comparator = new Comparator<UserBean>() {
        @Override
        public int compare(UserBean o1, UserBean o2) {
            String indexStr1 = o1.getFirstHeadLetter();
            String indexStr2 = o2.getFirstHeadLetter();
            int result = indexStr1.compareTo(indexStr2);
            if (result == 0) {
                return indexStr1.compareTo(indexStr2);
            } else {
                return result;
            }
        }
    };
}

/*
 * Shows one tab of a group discovery list in a RecyclerView inside a pull-to-refresh layout, with
 * the tab kind passed through the arguments bundle. newInstance stores the kind as a string,
 * afterUI turns it back into the enum, builds the FindAdapter and starts the first request, and
 * the refresh and load-more listeners set up in prepareUI switch on the same kind to pick getHot,
 * getNear, getRecommend or the category calls. Each request posts its result to the UI thread,
 * replaces or extends the adapter's list and finishes the indicators. Row actions from the adapter
 * go to the server through GroupAdapterListener. A join first opens InputActivity and is sent from
 * onActivityResult, with joinGroupNo holding the target between the two steps.
 */
package com.cydenex.FGroup.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Activity.GroupInfoActivity;
import com.cydenex.FGroup.Activity.GroupStoryActivity;
import com.cydenex.FGroup.Activity.InputActivity;
import com.cydenex.FGroup.Adapter.FindAdapter;
import com.cydenex.FGroup.Adapter.GroupAdapterListener;
import com.cydenex.FGroup.Bean.FindCategoryBean;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;

import java.util.ArrayList;

public class Group2Fragment extends FGBaseFragment {

    /**
     * Maps each tab kind to the string kept in the arguments bundle, and getType(String) maps it
     * back. FIND_TYPE_MINE and FIND_TYPE_NONE have no branch in afterUI or in either listener, so
     * those tabs issue no request.
     */
    public enum FindType {

        FIND_TYPE_HOT("hot"),
        FIND_TYPE_NEAR("near"),
        FIND_TYPE_CATEGORY("category"),
        FIND_TYPE_RECOMMEND("recommend"),
        FIND_TYPE_MINE("mine"),
        FIND_TYPE_NONE("none");

        private String type;
        FindType(String type){
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * A null or unknown string gives FIND_TYPE_NONE. The String switch is case-sensitive, so
         * "Hot" also falls to FIND_TYPE_NONE.
         */
        protected static FindType getType(String type) {
            if (type == null) {
                return FIND_TYPE_NONE;
            }
            switch (type){
                case "hot":
                    return FIND_TYPE_HOT;
                case "near":
                    return FIND_TYPE_NEAR;
                case "category":
                    return FIND_TYPE_CATEGORY;
                case "recommend":
                    return FIND_TYPE_RECOMMEND;
                case "mine":
                    return FIND_TYPE_MINE;
                default:
                    return FIND_TYPE_NONE;
            }
        }
    }


    private RecyclerView recyclerView;

    private FindAdapter findAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set in afterUI from the arguments and read by both the refresh and load-more listeners to
     * choose the request.
     */
    private FindType findType;

    /**
     * Category currently shown on the category tab. It stays null until the category list arrives
     * or the user taps a category, and the listeners fill it from the adapter's first category if
     * it is still null.
     */
    private Integer currentClassId = null;
    /**
     * Story id of the group whose join form was last opened; onActivityResult returns without
     * sending anything while this is null.
     */
    private Long joinGroupNo = null;

    /**
     * Only the type's string is stored, under "findType"; afterUI reads the same key, so the two
     * keys must change together.
     */
    public static Group2Fragment newInstance(Group2Fragment.FindType type) {
        Group2Fragment fragment = new Group2Fragment();
        // Capacity of one, since the bundle holds a single entry.
        Bundle bundle = new Bundle(1);
        bundle.putString("findType", type.getType());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_find_sub;
    }

    @Override
    protected void prepareUI(View rootView) {
        // prepareUI finds the views and attaches the listeners; afterUI later uses recyclerView,
        // so it relies on this having run first.
        refreshLayout = rootView.findViewById(R.id.layout_refresh);

        // A pull-down reloads the current tab from the top by passing clear true to the paged
        // requests.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                switch (findType) {
                    case FIND_TYPE_RECOMMEND:
                        getRecommend(true);
                        break;
                    case FIND_TYPE_CATEGORY:
                        // If no category has been chosen yet, the adapter's first category
                        // supplies the id so the request has something to ask for.
                        if (currentClassId == null) {
                            FindCategoryBean firstCategory = findAdapter.firstCategoryOne();
                            currentClassId = firstCategory.getClassid();
                        }
                        getCategoryDetail(true, currentClassId);
                        break;
                    case FIND_TYPE_NEAR:
                        // The near tab sends fixed 0,0 coordinates, and getNear always replaces
                        // the list, so a refresh and a load-more on this tab do the same thing.
                        getNear(0.f, 0.f);
                        break;
                    case FIND_TYPE_HOT:
                        getHot(true);
                        break;
                    default:
                        break;
                }
            }
        });
        // Scrolling to the end passes clear false, so the paged requests build a cursor from the
        // adapter's last item and append the result.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                switch (findType) {
                    case FIND_TYPE_RECOMMEND:
                        getRecommend(false);
                        break;
                    case FIND_TYPE_CATEGORY:
                        if (currentClassId == null) {
                            FindCategoryBean firstCategory = findAdapter.firstCategoryOne();
                            currentClassId = firstCategory.getClassid();
                        }
                        getCategoryDetail(false, currentClassId);
                        break;
                    case FIND_TYPE_NEAR:
                        getNear(0.f, 0.f);
                        break;
                    case FIND_TYPE_HOT:
                        getHot(false);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView = rootView.findViewById(R.id.rv_find);
        // Plain vertical list; the adapter decides how each row looks.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void afterUI() {
        // The arguments bundle is read without a null check, so the fragment has to be created
        // through newInstance.
        FindType type = FindType.getType(getArguments().getString("findType"));
        findType = type;

        // The boolean tells the adapter whether this is the category tab, so only that tab gets
        // category handling.
        findAdapter = new FindAdapter(getActivity(), type == FindType.FIND_TYPE_CATEGORY, listener);
        recyclerView.setAdapter(findAdapter);

        switch (type) {
            case FIND_TYPE_RECOMMEND:
                getRecommend(true);
                break;
            case FIND_TYPE_CATEGORY:
                // When a category is tapped, its id is kept so later pull-downs and load-mores
                // stay on it, and its groups load from the top.
                findAdapter.setDetailListener(new FindAdapter.CategoryDetailListener() {
                    @Override
                    public void willGetCategoryDetail(Integer classId) {
                        currentClassId = classId;
                        getCategoryDetail(true, classId);
                    }
                });
                // Categories must arrive before any detail request can run; getCategory then picks
                // the first category and loads its groups.
                getCategory();
                break;
            case FIND_TYPE_NEAR:
                getNear(0.f, 0.f);
                break;
            case FIND_TYPE_HOT:
                getHot(true);
                break;
            default:
                break;
        }
    }

    /**
     * With `clear` true the list is replaced from the top; with `clear` false the next page is
     * appended. Every exit path finishes both the refresh and load-more indicators, so whichever
     * gesture started is stopped.
     */
    private void getHot(boolean clear) {
        if (findAdapter == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // Paging cursor: the next page asks for groups below the last one's hotnum. For example, a
        // last hotnum of 87 sends 86, and a refresh sends null so the server starts from the top.
        final GroupBean lastGroup = findAdapter.lastGroupOne();
        if (!clear && lastGroup == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        FGRequest.getFindHot(clear ? null : (lastGroup.getHotnum() - 1), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                // The result touches the adapter and the refresh layout, both view objects, so the
                // work is posted to the UI thread before using them.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("热门获取失败,检查网络后再试!");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean response = ResponseBean.responseForString(responseString);
                        // Only retCode 200 counts as success. Any other code finishes both
                        // indicators and shows the server's retDesc as a toast.
                        if (response.getRetCode() == 200) {
                            ArrayList<GroupBean> groups = ResponseBean.objectArrayInstance(response.getData(), GroupBean.class);
                            // The adapter is checked again because the callback runs later than
                            // the request was sent.
                            if (findAdapter != null) {
                                if (clear) {
                                    findAdapter.refresh(groups);
                                } else {
                                    findAdapter.loadMore(groups);
                                }
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            showToastShortTime(response.getRetDesc());
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads nearby groups in one shot with no paging cursor and always replaces the adapter's
     * list. getFindNear takes longitude first, then latitude.
     */
    private void getNear(Float latitude, Float longitude) {
        FGRequest.getFindNear(longitude, latitude, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure finishes both indicators as well, so whichever gesture started
                        // this request stops spinning.
                        showToastShortTime("附近的圈子获取失败\n检查网络后再试!");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean response = ResponseBean.responseForString(responseString);
                        if (response.getRetCode() == 200) {
                            ArrayList<GroupBean> groups = ResponseBean.objectArrayInstance(response.getData(), GroupBean.class);
                            if (findAdapter != null) {
                                findAdapter.refresh(groups);
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            showToastShortTime(response.getRetDesc());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the category list, fills the adapter's category section, then loads the first
     * category's groups. A failure only shows a toast; no indicator is finished here because
     * afterUI starts this call without a gesture.
     */
    private void getCategory() {
        FGRequest.getFindCategory(new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("分类获取失败,检查网络后再试!");
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean response = ResponseBean.responseForString(responseString);
                        if (response.getRetCode() == 200) {
                            ArrayList<FindCategoryBean> categories = ResponseBean.objectArrayInstance(response.getData(), FindCategoryBean.class);
                            if (findAdapter != null) {
                                findAdapter.refreshCategories(categories);
                            }
                            // A null or empty list starts no detail request and leaves
                            // currentClassId unchanged.
                            if (categories != null && categories.size() > 0) {
                                currentClassId = categories.get(0).getClassid();
                                getCategoryDetail(true, currentClassId);
                            }
                        } else {
                            showToastShortTime(response.getRetDesc());
                        }
                    }
                });
            }
        });
    }

    /**
     * Same paging scheme as getHot, but limited to one category. A null classId returns before any
     * request is made.
     */
    private void getCategoryDetail(boolean clear, Integer classId) {
        if (classId == null) {
            return;
        }
        if (findAdapter == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
        // With clear true the last group is fetched but not used; it only matters for the
        // load-more cursor.
        final GroupBean lastGroup = findAdapter.lastGroupOne();
        if (!clear && lastGroup == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        // The category id and the cursor go together. For example, class 3 with a last hotnum of
        // 40 asks for class 3 groups below 39, and a refresh sends class 3 with a null cursor.
        FGRequest.getFindCategoryDetail(classId, clear ? null : (lastGroup.getHotnum() - 1), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("分类详情获取失败\n检查网络后再试!");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean response = ResponseBean.responseForString(responseString);
                        if (response.getRetCode() == 200) {
                            ArrayList<GroupBean> groups = ResponseBean.objectArrayInstance(response.getData(), GroupBean.class);
                            if (findAdapter != null) {
                                if (clear) {
                                    findAdapter.refresh(groups);
                                } else {
                                    findAdapter.loadMore(groups);
                                }
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            showToastShortTime(response.getRetDesc());
                        }
                    }
                });
            }
        });
    }

    /**
     * Paged like getHot, but the cursor comes from the last group's storyid instead of hotnum.
     */
    private void getRecommend(boolean clear) {
        if (findAdapter == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        final GroupBean lastGroup = findAdapter.lastGroupOne();
        if (!clear && lastGroup == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // For example, if the last shown group has storyid 1050, the next page asks from 1049; a
        // refresh passes null.
        FGRequest.getFindRecommend(clear ? null : (lastGroup.getStoryid() - 1), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("最新圈子获取失败\n检查网络后再试!");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean response = ResponseBean.responseForString(responseString);
                        if (response.getRetCode() == 200) {
                            ArrayList<GroupBean> groups = ResponseBean.objectArrayInstance(response.getData(), GroupBean.class);
                            if (findAdapter != null) {
                                if (clear) {
                                    findAdapter.refresh(groups);
                                } else {
                                    findAdapter.loadMore(groups);
                                }
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            showToastShortTime(response.getRetDesc());
                        }
                    }
                });
            }
        });
    }

    /**
     * Only a RESULT_OK reply to the INPUT_BACK request is handled. A cancelled form or any other
     * request code does nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == InputActivity.INPUT_BACK) {
                if (joinGroupNo == null) {
                    return;
                }
                // Sends the join application with the user's token, the group remembered in
                // joinGroupNo and the reason typed into InputActivity, which comes back under
                // "INPUT_RESULT_KEY".
                FGRequest.applyJoinGroup(UserManager.sharedInfo().getToken(), joinGroupNo, data.getStringExtra("INPUT_RESULT_KEY"), new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        showToastShortTime("申请加圈失败\n检查网络后再试");
                    }

                    @Override
                    public void netSuccess(String s) {
                        // Success and failure both end in a toast; the list is not redrawn because
                        // a join application does not change the row here.
                        ResponseBean response = ResponseBean.responseForString(s);
                        if (response.getRetCode() == 200) {
                            showToastShortTime("加圈申请提交成功!");
                        } else {
                            showToastShortTime(response.getRetDesc());
                        }
                    }
                });
            }

        }
    }

    /**
     * Handles the row actions the adapter reports. Collect and focus both call focusGroup, with
     * level 1 and level 2. On success they set the group's relationlevel to that level, save it
     * through UserManager and redraw the row at its position. The two cancel actions call
     * removeGroup and drop the group from UserManager by story id.
     */
    private GroupAdapterListener listener = new GroupAdapterListener() {
        @Override
        public void willPreviewGroup(GroupBean group, int position) {
            Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
            // GroupInfoActivity gets only the story id under "STORY_ID", while GroupStoryActivity
            // below gets the whole GroupBean under "GROUP".
            intent.putExtra("STORY_ID", group.getStoryid());
            getActivity().startActivity(intent);
        }

        @Override
        public void willPreviewContent(GroupBean group, int position) {
            Intent intent = new Intent(getActivity(), GroupStoryActivity.class);
            // Passing the bean as an extra requires GroupBean to be storable in an Intent.
            intent.putExtra("GROUP", group);
            startActivity(intent);
        }

        @Override
        public void willCollect(GroupBean group, int position) {
            FGRequest.focusGroup(UserManager.sharedInfo().getToken(), group.getStoryid(), 1, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("收藏失败\n检查网络后再试");
                }

                @Override
                public void netSuccess(String s) {
                    ResponseBean response = ResponseBean.responseForString(s);
                    if (response.getRetCode() == 200) {
                        // The level set here is the same number sent to focusGroup, and the
                        // adapter redraws the row from this bean.
                        group.setRelationlevel(1);
                        UserManager.insertOrUpdateGroup(group);
                        // Only the adapter refresh is posted to the UI thread; the toast after it
                        // runs on the callback's own thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (findAdapter != null) {
                                    // The position given by the adapter is used to redraw just
                                    // that row instead of reloading the list.
                                    findAdapter.refresh(position, group);
                                }
                            }
                        });
                        showToastShortTime("收藏成功！");
                    } else {
                        showToastShortTime(response.getRetDesc());
                    }
                }
            });
        }

        @Override
        public void willCancelCollect(GroupBean group, int position) {
            FGRequest.removeGroup(UserManager.sharedInfo().getToken(), group.getStoryid(), 2, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("取消收藏失败\n检查网络后再试");
                }

                @Override
                public void netSuccess(String s) {
                    ResponseBean response = ResponseBean.responseForString(s);
                    if (response.getRetCode() == 200) {
                        // The group is removed from UserManager's store by story id, then the row
                        // is redrawn from the same group object.
                        UserManager.leaveGroup(group.getStoryid());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (findAdapter != null) {
                                    findAdapter.refresh(position, group);
                                }
                            }
                        });
                        showToastShortTime("取消收藏成功！");
                    } else {
                        showToastShortTime(response.getRetDesc());
                    }
                }
            });
        }

        @Override
        public void willFocus(GroupBean group, int position) {
            FGRequest.focusGroup(UserManager.sharedInfo().getToken(), group.getStoryid(), 2, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("关注失败\n检查网络后再试");
                }

                @Override
                public void netSuccess(String s) {
                    ResponseBean response = ResponseBean.responseForString(s);
                    if (response.getRetCode() == 200) {
                        // Level 2 matches the focus request sent above; collect uses 1 through the
                        // same call.
                        group.setRelationlevel(2);
                        UserManager.insertOrUpdateGroup(group);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (findAdapter != null) {
                                    findAdapter.refresh(position, group);
                                }
                            }
                        });
                        showToastShortTime("关注成功！");
                    } else {
                        showToastShortTime(response.getRetDesc());
                    }
                }
            });
        }

        @Override
        public void willCancelFocus(GroupBean group, int position) {
            FGRequest.removeGroup(UserManager.sharedInfo().getToken(), group.getStoryid(), 2, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("取消关注失败\n检查网络后再试");
                }

                @Override
                public void netSuccess(String s) {
                    ResponseBean response = ResponseBean.responseForString(s);
                    if (response.getRetCode() == 200) {
                        // Same removal path as cancelling a collect: removeGroup with 2, then
                        // leaveGroup by story id.
                        UserManager.leaveGroup(group.getStoryid());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (findAdapter != null) {
                                    findAdapter.refresh(position, group);
                                }
                            }
                        });
                        showToastShortTime("取消关注成功！");
                    } else {
                        showToastShortTime(response.getRetDesc());
                    }
                }
            });
        }

        @Override
        public void willJoin(GroupBean group, int position) {
            // The target is saved before the form opens, because onActivityResult only gets the
            // typed text back and needs this id to send the application.
            joinGroupNo = group.getStoryid();
            Intent intent = new Intent(getActivity(), InputActivity.class);
            // The hint and title keys are read by InputActivity to label the form.
            intent.putExtra("INPUT_HINT_KEY", "填写您的申请理由");
            intent.putExtra("INPUT_TITLE_KEY", "加圈申请");
            // This request code pairs with the check in `onActivityResult`. Both must change together.
            startActivityForResult(intent, InputActivity.INPUT_BACK);
        }

        @Override
        public void willCancelJoin(GroupBean group, int position, boolean isManager) {
            // Cancelling a join is not sent to the server from this list; a long toast sends the
            // user to the group info page instead.
            showToastLongTime("请前往圈信息页进行操作!");
        }
    };

}

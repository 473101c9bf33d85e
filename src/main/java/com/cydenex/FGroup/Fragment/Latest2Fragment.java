/*
 * Shows a paged feed of stages, either the public or the private timeline, in a pull-to-refresh
 * list. The type comes from the arguments, and afterUI parses it, creates the StageManager that
 * owns the list, registers a listener with the shared UserManager and loads the first page.
 * Pull-to-refresh reloads from the top, and load-more asks for the page after the last stage shown
 * by passing that stage's id as max_id. Both request methods need a login token, and their
 * callbacks hand the parsed stages to the manager on the UI thread. Token and logout changes, and
 * edits or deletions made in StageContentActivity, are also pushed into the manager.
 */
package com.cydenex.FGroup.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Activity.StageContentActivity;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.StageManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;

import java.util.ArrayList;

public class Latest2Fragment extends FGBaseFragment  {

    /**
     * Set in afterUI. The refresh and load-more listeners switch on it, so they rely on afterUI
     * having run first.
     */
    private LatestType latestType;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Holds the displayed stages. Every request callback, onActivityResult and the user listener
     * write the list through it.
     */
    private StageManager stageManager;

    /**
     * Each constant carries the string that newInstance stores in the arguments, and
     * getType(String) turns that string back into a constant, so the strings here and in the
     * switch must agree.
     */
    public enum LatestType {
        /**
         * 类型
         */
        LATEST_TYPE_PUBLIC("public"),
        LATEST_TYPE_PRIVATE("private"),
        LATEST_TYPE_NONE("none");

        private String type;

        LatestType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        protected static LatestType getType(String type) {
            // A null or unknown string yields LATEST_TYPE_NONE, and for that type no timeline
            // request is ever made.
            if (type == null) {
                return LATEST_TYPE_NONE;
            }
            switch (type) {
                case "public":
                    return LATEST_TYPE_PUBLIC;
                case "private":
                    return LATEST_TYPE_PRIVATE;

                default:
                    return LATEST_TYPE_NONE;
            }
        }
    }

    public static Latest2Fragment newInstance(LatestType type) {
        Latest2Fragment latestFragment = new Latest2Fragment();
        Bundle bundle = new Bundle(1);
        // type must not be null, because its string is read here.
        bundle.putString("latestType", type.getType());
        latestFragment.setArguments(bundle);
        return latestFragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_find_sub;
    }

    @Override
    protected void prepareUI(View v) {
        refreshLayout = v.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh passes clear=true and no max_id, so the list is replaced starting from
                // the newest stage.
                switch (latestType) {
                    case LATEST_TYPE_PUBLIC:
                        requestPublicTimeLine(getActivity(), true, null);
                        break;
                    case LATEST_TYPE_PRIVATE:
                        requestPrivateTimeLine(getActivity(), true ,null);
                        break;
                    default:
                        break;
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                switch (latestType) {
                    case LATEST_TYPE_PUBLIC:
                        // The id of the last stage currently in the list serves as the cursor for
                        // the next page.
                        if (stageManager.lastOne() != null) {
                            requestPublicTimeLine(getActivity(),false, stageManager.lastOne().getStageid());
                        }
                        break;
                    case LATEST_TYPE_PRIVATE:
                        if (stageManager.lastOne() != null) {
                            requestPrivateTimeLine(getActivity(),false, stageManager.lastOne().getStageid());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView = v.findViewById(R.id.rv_find);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in afterUI, so the shared UserManager stops calling into
        // this fragment once it is destroyed.
        UserManager.sharedInfo().removeListener(changeListener);
        super.onDestroy();
    }

    @Override
    protected void afterUI() {
        latestType = LatestType.getType(getArguments().getString("latestType"));
        // Uses the recyclerView found in prepareUI, so it must run after prepareUI. The manager
        // has to exist before any request callback or listener event arrives.
        stageManager = new StageManager(this, recyclerView,1,0,null);
        // Registered here and removed in onDestroy.
        UserManager.sharedInfo().addListener(changeListener);
        switch (latestType) {
            case LATEST_TYPE_PUBLIC:
                requestPublicTimeLine(getActivity(), true, null);
                break;
            case LATEST_TYPE_PRIVATE:
                requestPrivateTimeLine(getActivity(), true, null);
                break;
            default:
                break;
        }
    }

    public void requestPrivateTimeLine(Activity activity, boolean clear, Long max_id) {
        // A load-more call (clear false) with no usable cursor returns at once. A max_id of null
        // or 0 stops both indicators and sends nothing. Both finishRefresh and finishLoadMore are
        // called because the method does not track which gesture started it.
        if (!clear && (max_id == null || max_id == 0)) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // Without a token, the method stops both indicators, shows a toast asking the user to log
        // in, and sends no request.
        if (UserManager.sharedInfo().getToken() == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            showToastShortTime("请先登录~");
            return;
        }
        // max_id is null for a refresh and holds the last stage's id for a load-more.
        FGRequest.getPrivateTimeline(UserManager.sharedInfo().getToken(), max_id, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                // Once the fragment is detached, the failure is dropped without touching any
                // views.
                if (getActivity() == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showToastShortTime("获取新鲜事失败,请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(final String response) {
                // Results are applied on the UI thread of the activity passed in, because both the
                // list and the refresh layout are views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean responseBean = ResponseBean.responseForString(response);
                        // Only a retCode of 200 changes the list. The clear flag chooses between
                        // replacing the list and appending to it, and each branch stops only its
                        // own indicator. Any other code leaves the list as it was and stops both
                        // indicators.
                        if (responseBean.getRetCode() == 200) {
                            ArrayList<StageBean> stages = ResponseBean.objectArrayInstance(responseBean.getData(), StageBean.class);
                            if (clear) {
                                stageManager.refresh(stages);
                                refreshLayout.finishRefresh();
                            } else {
                                stageManager.loadMore(stages);
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                    }
                });
            }
        });
    }

    /**
     * Follows the same guards, cursor rule and callback flow as requestPrivateTimeLine, but
     * against the public timeline.
     */
    public void requestPublicTimeLine(Activity activity, boolean clear, Long max_id) {
        if (!clear && (max_id == null || max_id == 0)) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        if (UserManager.sharedInfo().getToken() == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            showToastShortTime("请先登录~");
            return;
        }
        FGRequest.getPublicTimeline(UserManager.sharedInfo().getToken(), max_id, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showToastShortTime("获取新鲜事失败,请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(final String response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean responseBean = ResponseBean.responseForString(response);
                        ArrayList<StageBean> stages = ResponseBean.objectArrayInstance(responseBean.getData(), StageBean.class);
                        if (responseBean.getRetCode() == 200) {
                            if (clear) {
                                stageManager.refresh(stages);
                                refreshLayout.finishRefresh();
                            } else {
                                stageManager.loadMore(stages);
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from StageContentActivity carrying its request tag is handled.
        // The edited stage comes back under the STAGE_CONTENT extra.
        if (resultCode == Activity.RESULT_OK&&requestCode==StageContentActivity.STAGE_RESULT_TAG) {
            StageBean stage = (StageBean) data.getSerializableExtra("STAGE_CONTENT");
            // When the delete extra is true, the stage is removed from the list. Otherwise the
            // returned copy is passed to the manager's single-stage refresh.
            if (data.getBooleanExtra("delete",false)){
                stageManager.delete(stage);
            }else {
                stageManager.refresh(stage);
            }
        }
    }

    /**
     * A new token reloads this fragment's timeline from the top. Logout empties the list, and that
     * change is posted to the UI thread.
     */
    private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener() {
        @Override
        public void change(UserManager.UserKey key) {
            if (key== UserManager.UserKey.USER_KEY_TOKEN){
                // For LATEST_TYPE_NONE a token change does nothing. The request methods post their
                // own results to the UI thread, so this branch calls them directly.
                if (latestType == LatestType.LATEST_TYPE_PRIVATE) requestPrivateTimeLine(getActivity(),true,null);
                if (latestType == LatestType.LATEST_TYPE_PUBLIC) requestPublicTimeLine(getActivity(),true,null);
            }else if (key== UserManager.UserKey.USER_KEY_LOGOUT){
                // Only the logout branch switches threads here, because it changes the list
                // directly instead of going through a request.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stageManager.clear();
                    }
                });
            }
        }
    };
}

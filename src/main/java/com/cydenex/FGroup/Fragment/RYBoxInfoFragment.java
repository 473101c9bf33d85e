/*
 * Lists boxes page by page in a vertical list inside a SmartRefreshLayout, using
 * FGRequest.getBoxShop. A pull-down reloads from offset 0 and replaces the adapter's data. A
 * pull-up asks from the size of the list kept at the last refresh and appends the result. Replies
 * are moved to the main thread, and both gestures are ended on every outcome. Tapping a box opens
 * RYBoxInfoActivity with that box's id and charity id.
 */
package com.cydenex.FGroup.Fragment;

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
import com.cydenex.FGroup.Activity.RYBoxInfoActivity;
import com.cydenex.FGroup.Adapter.BoxAdapter;
import com.cydenex.FGroup.Bean.RYBoxInfoBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;

import java.util.List;

public class RYBoxInfoFragment extends FGBaseFragment {

    private String findType;

    private BoxAdapter findAdapter;
    /**
     * Set on each call in getBoxes: 0 for a refresh or before any data exists, otherwise the size
     * of boxInfoBeanList.
     */
    private Integer offset;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Replaced only by a refresh. Pages from load-more go to the adapter alone, so this list keeps
     * the size of the last refreshed page.
     */
    private List<RYBoxInfoBean> boxInfoBeanList;

    public static RYBoxInfoFragment newInstance(String findType) {
        RYBoxInfoFragment fragment = new RYBoxInfoFragment();

        Bundle args = new Bundle(1);
        args.putString("findType", findType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_find_sub;
    }

    @Override
    protected void prepareUI(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getBoxes(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getBoxes(false);
            }
        });

        recyclerView = view.findViewById(R.id.rv_find);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void afterUI() {
        findType = getArguments().getString("findType");

        // The ids are read from the adapter's groups at the tapped position, not from the bean
        // passed in.
        findAdapter = new BoxAdapter(getActivity(), new BoxAdapter.OnBoxClickListener() {
            @Override
            public void willPreviewBox(RYBoxInfoBean boxInfoBean, int position) {
                Intent intent = new Intent(getContext(), RYBoxInfoActivity.class);
                // The ids are unboxed with intValue, so a null boxid or charityid in that row
                // throws before the activity starts.
                intent.putExtra("BOX_ID", findAdapter.getGroups().get(position).getBoxid().intValue());
                intent.putExtra("CHARITY_ID", findAdapter.getGroups().get(position).getCharityid().intValue());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(findAdapter);

        // The first load runs after the adapter is attached, which keeps getBoxes from returning
        // early.
        getBoxes(true);
    }

    private void getBoxes(final boolean clear) {
        // A null adapter means afterUI has not run yet, so both gestures are ended and nothing is
        // requested.
        if (findAdapter == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // For example, after a refresh that returned 10 boxes, a pull-up asks from offset 10. A
        // pull-up before any refresh has landed asks from 0.
        offset = clear || boxInfoBeanList == null ? 0 : boxInfoBeanList.size();
        FGRequest.getBoxShop(offset,null, null, 1,
                new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both gestures are ended, because the callback does not know
                                // which one started the request.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            }
                        });
                    }

                    @Override
                    public void netSuccess(final String responseString) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final ResponseBean bean = ResponseBean.responseForString(responseString);
                                // Only code 200 changes the list. Other codes show the server's
                                // description.
                                if (bean.getRetCode() == 200) {
                                    List<RYBoxInfoBean> boxInfoBeans = ResponseBean.objectArrayInstance(bean.getData(), RYBoxInfoBean.class);
                                    if (findAdapter != null) {
                                        // clear chooses between replacing the adapter's data and
                                        // appending to it.
                                        if (clear) {
                                            boxInfoBeanList = boxInfoBeans;
                                            findAdapter.refresh(boxInfoBeans);
                                        } else {
                                            findAdapter.loadMore(boxInfoBeans);
                                        }
                                    }
                                    // Both gestures are ended here as well, whichever one started
                                    // the request.
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                } else {
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    showToastShortTime(bean.getRetDesc());
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Fetches the users linked to one box and shows them in a four-column grid. The box id arrives as
 * the "findType" argument and is parsed with Integer.parseInt when the request is built. afterUI
 * attaches the adapter and makes the single request, with no refresh or paging. On code 200 the
 * reply replaces the adapter's data. Other codes and network failures show a toast instead.
 */
package com.cydenex.FGroup.Fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cydenex.FGroup.Adapter.BoxManagerAdapter;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;

import java.util.List;

public class RYBoxMaFragment extends FGBaseFragment {

    private RecyclerView recyclerView;
    private BoxManagerAdapter boxManagerAdapter;

    private String boxid;
    /**
     * Keeps the list from the last successful reply. The same list is what the adapter was
     * refreshed with.
     */
    private List<UserBean> managers;

    public static RYBoxMaFragment newInstance(String findType) {
        RYBoxMaFragment fragment = new RYBoxMaFragment();

        Bundle args = new Bundle(1);
        args.putString("findType", findType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_ry_managers;
    }

    @Override
    protected void prepareUI(View view) {
        recyclerView = view.findViewById(R.id.rv_managers);
        // A span count of 4 places four users in each row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void afterUI() {
        boxid = getArguments().getString("findType");
        boxManagerAdapter = new BoxManagerAdapter(getActivity());
        recyclerView.setAdapter(boxManagerAdapter);
        getManagers();
    }

    private void getManagers() {
        // The argument string must be a decimal integer, otherwise parseInt throws
        // NumberFormatException before any request is sent.
        FGRequest.getBoxManager(Integer.parseInt(boxid),
                new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        // A reply that arrives after the fragment has left its activity is
                        // dropped.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastShortTime("获取信息失败\n检查网络后再试!");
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
                                if (bean.getRetCode() == 200) {
                                    List<UserBean> boxMAs = ResponseBean.objectArrayInstance(bean.getData(), UserBean.class);
                                    // The adapter is checked before use. It is set in afterUI
                                    // before the request is made.
                                    if (boxManagerAdapter != null) {
                                        managers = boxMAs;
                                        boxManagerAdapter.refresh(managers);
                                    }
                                } else {
                                    // Any code other than 200 leaves the grid unchanged and shows
                                    // the server's description.
                                    showToastShortTime(bean.getRetDesc());
                                }
                            }
                        });
                    }
                });
    }
}

/*
 * Shows tins in a vertical list with pull-to-refresh. getTinlist runs once when the UI is prepared
 * and again on each pull. A successful response replaces tinlist and the adapter contents with the
 * parsed beans. Tapping a row opens RYBuyTinActivity with that row's tin id, and both callbacks
 * stop the refresh animation on the UI thread.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Activity.RYBuyTinActivity;
import com.cydenex.FGroup.Adapter.TinAdapter;
import com.cydenex.FGroup.Bean.RYTinInfoBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;

import java.util.List;

public class RYTinFragment extends FGBaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TinAdapter tinAdapter;
    private List<RYTinInfoBean> tinlist;
    public RYTinFragment() {
        // Required empty public constructor
    }

    public static RYTinFragment newInstance() {
        RYTinFragment fragment = new RYTinFragment();
        Bundle args = new Bundle(1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void prepareUI(View rootView) {
        refreshLayout = rootView.findViewById(R.id.layout_refresh);
        // The listener only calls getTinlist. The spinner is stopped by that request's callbacks
        // through finishRefresh, on failure and success alike.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getTinlist();
            }
        });
        tinAdapter = new TinAdapter(getActivity(), new TinAdapter.OnTinClickListener() {
            @Override
            public void willPreviewMember(RYTinInfoBean tinInfoBean, int position) {
                Intent intent = new Intent(getContext(), RYBuyTinActivity.class);
                // The id is read from tinlist by position rather than from tinInfoBean. tinlist
                // must therefore match the rows the adapter shows, and it is only assigned after a
                // successful fetch.
                int tinId = tinlist.get(position).getTinid();
                intent.putExtra("TIN_ID", tinId);
                startActivity(intent);
            }
        });

        recyclerView = rootView.findViewById(R.id.rv_tin);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(tinAdapter);
        // The first load starts here in prepareUI rather than in afterUI. refreshLayout and
        // tinAdapter are already assigned at this point, and both callbacks depend on them.
        getTinlist();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void afterUI() {

    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_tin_list;
    }

    private void getTinlist(){

        FGRequest.getTinList(new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        showToastShortTime("信息获取失败，请检查网络");
                    }
                });

            }

            @Override
            public void netSuccess(final String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // finishRefresh runs before the code check. A non-200 response therefore
                        // still stops the spinner, but it shows no message and keeps the previous
                        // list.
                        refreshLayout.finishRefresh();
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if(200 == responseBean.getRetCode()){
                            tinlist = ResponseBean.objectArrayInstance(responseBean.getData(),RYTinInfoBean.class);
                            tinAdapter.refresh(tinlist);
                        }

                    }
                });

            }
        });

    }
}

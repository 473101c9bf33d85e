/*
 * Fetches the details of one box by a numeric id and shows the box's image list in a one-column
 * grid. The id arrives as the "findType" argument and is parsed in getBoxDetail. One request is
 * made when afterUI runs, and there is no refresh or paging. The reply is moved to the main
 * thread, stored in boxDetailBean, and its img list is handed to the adapter.
 */
package com.cydenex.FGroup.Fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cydenex.FGroup.Adapter.BoxDetailPhotoAdapter;
import com.cydenex.FGroup.Bean.RYBoxDetailBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;

public class RYBoxDetailInfoFragment extends FGBaseFragment {

    private RecyclerView recyclerView;
    private BoxDetailPhotoAdapter boxDetailPhotoAdapter;

    private String boxid;

    private RYBoxDetailBean boxDetailBean;

    /**
     * The string must hold a decimal integer, because getBoxDetail parses it with
     * Integer.parseInt.
     */
    public static RYBoxDetailInfoFragment newInstance(String findType) {
        RYBoxDetailInfoFragment fragment = new RYBoxDetailInfoFragment();

        Bundle args = new Bundle(1);
        args.putString("findType", findType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_boxdetail;
    }

    @Override
    protected void prepareUI(View view) {
        recyclerView = view.findViewById(R.id.rv_dbphotos);
        // A span count of 1 lays the photos out in a single vertical column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void afterUI() {
        boxid = getArguments().getString("findType");
        boxDetailPhotoAdapter = new BoxDetailPhotoAdapter(getActivity());
        recyclerView.setAdapter(boxDetailPhotoAdapter);
        getBoxDetail();
    }

    private void getBoxDetail() {
        // Integer.parseInt throws NumberFormatException for text such as "12a", and it does so
        // before any request is sent.
        FGRequest.getBoxDetail(Integer.parseInt(boxid),
                new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                // A reply that arrives after the fragment has left its activity is dropped.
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
                            RYBoxDetailBean boxDetailBean = ResponseBean.objectInstance(bean.getData(), RYBoxDetailBean.class);
                            if (boxDetailPhotoAdapter != null) {
                                // The local variable shadows the field, so the qualified this is
                                // needed to keep the detail in the field.
                                RYBoxDetailInfoFragment.this.boxDetailBean = boxDetailBean;
                                boxDetailPhotoAdapter.refresh(RYBoxDetailInfoFragment.this.boxDetailBean.getImg());
                            }
                        } else {
                            // Any code other than 200 shows the server's description and leaves
                            // the adapter as it is.
                            showToastShortTime(bean.getRetDesc());
                        }
                    }
                });
            }
        });
    }
}

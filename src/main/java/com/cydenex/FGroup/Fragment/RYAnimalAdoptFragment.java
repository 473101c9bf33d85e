/*
 * Shows a two-column staggered grid of animals filtered by the findType argument, with
 * swipe-to-refresh for the first page and a further page appended whenever the list is scrolled to
 * its bottom. A loading flag is set before each request and cleared on the UI thread when the
 * reply arrives, so bottom scrolls do not start a second load-more while one is running. findType
 * also picks one of two notice texts. Tapping an animal opens its detail screen with its ids and
 * adoption state.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydenex.FGroup.Activity.RYAnimalInfoActivity;
import com.cydenex.FGroup.Adapter.AnimalAdapter;
import com.cydenex.FGroup.Bean.RYAnimalBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;

import java.util.List;

public class RYAnimalAdoptFragment extends FGBaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView adoptdes;
    private AnimalAdapter findAdapter;
    /**
     * Replaced by the list from each successful refresh; pages added by load-more are not added to
     * it.
     */
    private List<RYAnimalBean> animalList;
    /**
     * Start index of the page last asked for: 0 on refresh, otherwise the adapter's item count.
     */
    private Integer offset = 0;
    /**
     * True while a page request is on its way. Load-more waits for it, so no page is asked twice.
     */
    private boolean loading;
    private String findType;

    /**
     * findType is kept in the arguments and read in afterUI, so the fragment must be created here;
     * afterUI calls equals on it, so it must be non-null.
     */
    public static RYAnimalAdoptFragment newInstance(String findType) {
        RYAnimalAdoptFragment fragment = new RYAnimalAdoptFragment();
        Bundle args = new Bundle(1);
        args.putString("findType", findType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_adoptlist;
    }

    @Override
    protected void prepareUI(View mRootView) {
        refreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RYAnimalAdoptFragment.this.getAnimals(true);
            }
        });
        recyclerView = mRootView.findViewById(R.id.rv_animals);
        adoptdes = mRootView.findViewById(R.id.adoptnotice);
        // Two columns, laid out vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the bottom is reached; onScrolled keeps
                // firing there, and the loading flag turns the extra calls into no-ops.
                if (!recyclerView.canScrollVertically(1)) {
                    RYAnimalAdoptFragment.this.getAnimals(false);
                }
            }
        });
    }

    @Override
    protected void afterUI() {
        findType = getArguments().getString("findType");
        findAdapter = new AnimalAdapter(getActivity(), new AnimalAdapter.OnAnimalClickListener() {
            @Override
            public void willPreviewAnimal(RYAnimalBean ryAnimalBean, int adoptEnum) {
                Intent intent = new Intent(RYAnimalAdoptFragment.this.getActivity(), RYAnimalInfoActivity.class);
                // REL_ID is sent only when it is positive; otherwise the detail screen falls back
                // to its own default.
                if (ryAnimalBean.getRelid() != null && ryAnimalBean.getRelid() > 0) {
                    intent.putExtra("REL_ID",ryAnimalBean.getRelid());
                }
                intent.putExtra("ANIMAL_ID", ryAnimalBean.getAnimalid());
                intent.putExtra("ANIMAL_CODE", ryAnimalBean.getAnimalcode());
                intent.putExtra("ANIMAL_NAME", ryAnimalBean.getName());
                intent.putExtra("ANIMAL_PHOTO", ryAnimalBean.getPhoto());
                intent.putExtra("ADOPT", ryAnimalBean.getAdopt());
                // A null buyer id is sent as 0.
                intent.putExtra("BUY_USER", ryAnimalBean.getBuyuser() != null ? ryAnimalBean.getBuyuser().intValue() : 0);
                RYAnimalAdoptFragment.this.startActivity(intent);
            }
        });
        recyclerView.setAdapter(findAdapter);

        if (findType.equals("1")) {
          adoptdes.setText("真实领养！守护金按期完成反馈实拍退还，反馈任务公开展示，最后一期是服务费呀");
        } else {
          adoptdes.setText("守护中：回归家庭后，毛孩子们的公开日常");
        }

        getAnimals(true);
    }




    private void getAnimals(boolean isUpdate) {
        if (findAdapter == null) {
            refreshLayout.setRefreshing(false);
            return;
        }

        // A refresh skips the loading check, so it can start while a load-more is still running;
        // each reply then clears the flag.
        if (isUpdate) {
            offset = 0;
        } else {
            if (loading) return;
            // Example: with 10 animals shown, the next request asks from offset 10.
            offset = findAdapter.getItemCount();
        }
        loading = true;

        // The two null arguments are passed straight to FGRequest; findType and offset pick the
        // page.
        FGRequest.getAnimalsByAdopt(findType, offset, null, null, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag on failure lets the next bottom scroll try the same
                        // page again.
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
            }

            @Override
            public void netSuccess(final String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        //获取数据
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if (responseBean.getRetCode() == 200) {
                            //设置
                            List<RYAnimalBean> beans = ResponseBean.objectArrayInstance(responseBean.getData(), RYAnimalBean.class);
                            if (findAdapter != null) {
                                if (isUpdate) {
                                 // Only a refresh replaces animalList; load-more hands its page to
                                 // the adapter alone.
                                 animalList = beans;
                                 findAdapter.refresh(beans);
                                } else {
                                 findAdapter.loadMore(beans);
                                }
                            }
                            refreshLayout.setRefreshing(false);
                        } else {
                            //错误提示
                            refreshLayout.setRefreshing(false);
                            RYAnimalAdoptFragment.this.showToastShortTime(responseBean.getRetDesc());
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

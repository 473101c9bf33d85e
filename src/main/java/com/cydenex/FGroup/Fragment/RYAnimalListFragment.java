/*
 * Shows a two-column staggered grid of animals for one id, paging through the server list by
 * offset. The id arrives as the "findType" argument and is sent to FGRequest.getAnimalsByCharity.
 * A swipe-down refresh reloads from offset 0 and replaces the adapter's contents. Reaching the
 * bottom of the list asks for the next page, starting at the adapter's current item count, and
 * appends it. The loading flag keeps a second load-more from starting while a request is pending.
 * Every reply is handed to the main thread before views or fields change.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydenex.FGroup.Adapter.AnimalAdapter;
import com.cydenex.FGroup.Bean.RYAnimalBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;

import java.util.List;

public class RYAnimalListFragment extends FGBaseFragment {

    private String findType;

    private AnimalAdapter findAdapter;
    /**
     * Start index for the next request: 0 on refresh, otherwise the adapter's item count, so with
     * 20 animals shown the next page is asked from offset 20.
     */
    private Integer offset = 0;
    /**
     * True while a page request is on its way. Load-more waits for it, so no page is asked twice.
     */
    private boolean loading;

    private String boxid;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Holds only the page from the last refresh; pages added by load-more go to the adapter and
     * not here.
     */
    private List<RYAnimalBean> animalList;

    /**
     * The id is stored under "findType" and afterUI reads it back from the arguments, so the
     * fragment has to be created through this method.
     */
    public static RYAnimalListFragment newInstance(String findType) {
        RYAnimalListFragment fragment = new RYAnimalListFragment();

        Bundle args = new Bundle(1);
        args.putString("findType", findType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_animals;
    }

    @Override
    protected void prepareUI(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAnimals(true);
            }
        });

        recyclerView = view.findViewById(R.id.rv_animals);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down. This
                // fires on every scroll event at the bottom, which is why getAnimals checks the
                // loading flag.
                if (!recyclerView.canScrollVertically(1)){
                    getAnimals(false);
                }
            }
        });
    }

    @Override
    protected void afterUI() {
        findType = getArguments().getString("findType");
        // The argument string doubles as the id that getAnimals sends with each request.
        boxid = findType;

        findAdapter = new AnimalAdapter(getActivity(), new AnimalAdapter.OnAnimalClickListener() {
            @Override
            public void willPreviewAnimal(RYAnimalBean animalBean, int position) {

            }
        });
        recyclerView.setAdapter(findAdapter);

        // The first load runs after the adapter is attached, so getAnimals does not take its early
        // return for a null adapter.
        getAnimals(true);
    }

    private void getAnimals(final boolean clear) {
        // A null adapter means afterUI has not run yet, so the spinner is stopped and nothing is
        // requested.
        if (findAdapter == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // A refresh always goes ahead and resets to 0. Only load-more is skipped while a request
        // is pending.
        if (clear) {
            offset = 0;
        } else {
            if (loading) return;
            offset = findAdapter.getItemCount();
        }
        loading = true;
        FGRequest.getAnimalsByCharity(boxid, offset,
                new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        // Views may only be touched on the main thread, so results are handed over
                        // through runOnUiThread; a reply after the screen is gone is dropped.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                                final ResponseBean bean = ResponseBean.responseForString(responseString);
                                // Code 200 is success. Any other code leaves the list unchanged
                                // and shows the server's description in a toast.
                                if (bean.getRetCode() == 200) {
                                    List<RYAnimalBean> animals = ResponseBean.objectArrayInstance(bean.getData(), RYAnimalBean.class);
                                    if (findAdapter != null) {
                                        if (clear) {
                                            animalList = animals;
                                            findAdapter.refresh(animals);
                                        } else {
                                            findAdapter.loadMore(animals);
                                        }
                                    }
                                    // The spinner is stopped on both paths, so a refresh never
                                    // stays spinning after a reply arrives.
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    refreshLayout.setRefreshing(false);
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

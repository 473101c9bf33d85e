/*
 * Shows the photo timeline of one animal in a vertical list, drawn by an AnimalStageManager. It is
 * created with an animal id and a relation id. afterUI reads both ids, builds the manager and
 * makes the first request. Pull-to-refresh repeats the request with clear set to true.
 * requestPhotoTimeLine looks the animal up by relation, sending the user's token, when the
 * relation id is positive, and by animal id otherwise. The photos from the detail's img list then
 * either replace the manager's items or are appended to them, and the matching refresh-layout
 * gesture is ended.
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Bean.RYAnimalDetailBean;
import com.cydenex.FGroup.Bean.RYAnimalPhotoBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.AnimalStageManager;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;

import java.util.List;

public class RYAnimalStageFragment extends FGBaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AnimalStageManager stageManager;

    /**
     * These are filled by Bundle.getLong, which yields 0 for a missing key. A relid of 0 therefore
     * selects the lookup by animal id.
     */
    private Long animalid;
    private Long relid;

    /**
     * Both ids must be non-null, because putLong takes a primitive long and a null Long fails when
     * it is unboxed.
     */
    public static RYAnimalStageFragment newInstance(Long animalId, Long relId) {
        RYAnimalStageFragment fragment = new RYAnimalStageFragment();
        // 参数的设置
        Bundle args = new Bundle(2);
        args.putLong("animalid", animalId);
        args.putLong("relid", relId);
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
                // A pull-down always reloads with clear true. No load-more listener is set here,
                // so appending happens only when another caller passes false.
                requestPhotoTimeLine(getActivity(), true, null);
            }
        });

        // The list is plain and vertical, and its items come from the stage manager built in
        // afterUI.
        recyclerView = view.findViewById(R.id.rv_find);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void afterUI() {
        animalid = getArguments().getLong("animalid");
        relid = getArguments().getLong("relid");
        // The manager takes recyclerView, so prepareUI must already have set it. It has to exist
        // before the first reply, because both success paths hand photos to it.
        stageManager = new AnimalStageManager(this, recyclerView, 1, 0, null);
        requestPhotoTimeLine(getActivity(), true, null);
    }

    /**
     *
     * @param activity activity
     * @param clear    是否重置数据
     */
    public void requestPhotoTimeLine(final Activity activity, final boolean clear, final Long usrid) {
        // The choice of endpoint hinges on relid. For example, relid 5 calls
        // getAnimalDetailByRel(token, 5), while relid 0 calls getAnimalDetailById(animalid).
        // intValue keeps only the low 32 bits of each id.
        if (relid > 0) {
            FGRequest.getAnimalDetailByRel(UserManager.sharedInfo().getToken(), relid.intValue(), new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    // The activity captured when the request was made is used to move the update
                    // onto the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both gestures are ended, because the callback does not know whether
                            // a refresh or a load-more started the request.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            showToastShortTime("获取动物信息失败,请检查网络");
                        }
                    });
                }

                @Override
                public void netSuccess(final String responseString) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ResponseBean bean = ResponseBean.responseForString(responseString);
                            // In this branch the code is checked before the detail is parsed.
                            if (bean.getRetCode() == 200) {
                                RYAnimalDetailBean animalDetailBean = ResponseBean.objectInstance(bean.getData(), RYAnimalDetailBean.class);
                                // A missing detail ends both gestures and leaves the current
                                // photos in place.
                                if (animalDetailBean == null) {
                                    refreshLayout.finishRefresh();
                                    refreshLayout.finishLoadMore();
                                    return;
                                }
                                List<RYAnimalPhotoBean> animalPhotoBeans = animalDetailBean.getImg();
                                // clear decides whether the photos replace or extend the list, and
                                // which gesture to end.
                                if (clear) {
                                    stageManager.refresh(animalPhotoBeans);
                                    refreshLayout.finishRefresh();
                                } else {
                                    stageManager.loadMore(animalPhotoBeans);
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
        } else {
            FGRequest.getAnimalDetailById(animalid.intValue(), new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            showToastShortTime("获取动物信息失败,请检查网络");
                        }
                    });
                }

                @Override
                public void netSuccess(final String responseString) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ResponseBean bean = ResponseBean.responseForString(responseString);
                            // Here the detail is parsed before the code is checked, so a null
                            // detail returns early whatever the code is.
                            RYAnimalDetailBean animalDetailBean = ResponseBean.objectInstance(bean.getData(), RYAnimalDetailBean.class);
                            if (animalDetailBean == null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                return;
                            }
                            List<RYAnimalPhotoBean> animalPhotoBeans = animalDetailBean.getImg();
                            // Only code 200 updates the list. A detail that parses while the code
                            // is different is ignored.
                            if (bean.getRetCode() == 200) {
                                if (clear) {
                                    stageManager.refresh(animalPhotoBeans);
                                    refreshLayout.finishRefresh();
                                } else {
                                    stageManager.loadMore(animalPhotoBeans);
                                    refreshLayout.finishLoadMore();
                                }
                            } else {
                                // Failure codes end both gestures and show no message, unlike a
                                // network failure.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

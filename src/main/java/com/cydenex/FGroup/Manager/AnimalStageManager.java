/*
 * Binds a RecyclerView to a private adapter of animal photo entries, forwards list updates to it,
 * and turns the adapter's tap hooks into screen launches and like requests. A manager is hosted by
 * either an activity or a fragment. Each constructor sets only one of the two, and every hook uses
 * the activity if set, else the fragment's activity. A like updates the entry at once, then rolls
 * back if the request fails or the server rejects it, and redraws through runOnUiThread.
 */
package com.cydenex.FGroup.Manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.FGBaseActivity;
import com.cydenex.FGroup.Activity.GroupStoryActivity;
import com.cydenex.FGroup.Activity.ImagePreviewActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.VideoPlayerActivity;
import com.cydenex.FGroup.Adapter.AnimalStageBaseAdapter;
import com.cydenex.FGroup.Bean.RYAnimalPhotoBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Fragment.FGBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AnimalStageManager {

    /**
     * Each constructor fills only one of these two hosts and the other stays null, so the code
     * below tests activity first and falls back to fragment.
     */
    private FGBaseActivity activity;
    private FGBaseFragment fragment;

    private int stageStatus, stageManage;
    private Long storyid;
    private RecyclerView stageView;

    private AnimalStageAdapter adapter;

    public AnimalStageManager(FGBaseActivity activity, RecyclerView stageView, int stageStatus, int stageManage, Long storyid) {
        this.stageView = stageView;
        this.activity = activity;
        this.storyid = storyid;
        this.stageStatus = stageStatus;
        this.stageManage = stageManage;

        // The adapter is created only after the host fields are assigned, because its constructor
        // reads activity or fragment to pick its context; creating it earlier would hand it null
        // hosts.
        adapter = new AnimalStageAdapter();
        this.stageView.setAdapter(adapter);
    }

    public AnimalStageManager(FGBaseFragment fragment,RecyclerView stageView, int stageStatus, int stageManage, Long storyid) {
        this.stageView = stageView;
        this.fragment = fragment;
        this.storyid = storyid;
        this.stageStatus = stageStatus;
        this.stageManage = stageManage;

        adapter = new AnimalStageAdapter();
        this.stageView.setAdapter(adapter);
    }

    public void refresh(RYAnimalPhotoBean stage) {
        if (adapter != null) {
            adapter.refresh(stage);
        }
    }

    public void refresh(List<RYAnimalPhotoBean> stages) {
        if (adapter != null) {
            adapter.refresh(stages);
        }
    }

    public void clear() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    public void loadMore(List<RYAnimalPhotoBean> group) {
        if (adapter != null) {
            adapter.loadMore(group);
        }
    }

    public void delete(RYAnimalPhotoBean stage) {
        if (adapter != null) {
            adapter.delete(stage);
        }
    }

    public RYAnimalPhotoBean lastOne() {
        if (adapter == null) return null;

        return adapter.lastOne();
    }

    /**
     * As an inner class it reads the manager's host fields directly and supplies the behaviour for
     * the base adapter's hook methods.
     */
    private class AnimalStageAdapter extends AnimalStageBaseAdapter {

        @Override
        protected void willLikeOperation(final RYAnimalPhotoBean stage, int isLike) {
            if (stage == null) return;

            // Remembers the current rating so it can be restored on failure; a null rating counts
            // as 0, so a failed like on an unrated entry leaves it at 0 rather than null.
            int prevUserThink = stage.getUserthink() == null ? 0 : stage.getUserthink();

            // The new rating is shown before the server answers, and the callbacks below undo it
            // if needed.
            stage.setUserthink(isLike);
            refresh(stage);

            // Redraws inside these callbacks are posted through runOnUiThread, and the qualified
            // AnimalStageAdapter.this.refresh targets the adapter rather than the manager's
            // refresh of the same name.
            FGRequest.pingjiaStage(UserManager.sharedInfo().getToken(), stage.getTasklogid(), isLike, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    stage.setUserthink(prevUserThink);
                    FGBaseActivity myActivity = activity;
                    if (myActivity == null) {
                        myActivity = (FGBaseActivity) fragment.getActivity();
                    }
                    if (myActivity != null) {
                        myActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AnimalStageAdapter.this.refresh(stage);
                            }
                        });
                        myActivity.showToastShortTime("评价失败,请重试!");
                    }
                }

                @Override
                public void netSuccess(String response) {

                    // Only retCode 200 keeps the new rating; any other code rolls it back and
                    // shows the server's retDesc after the failure prefix.
                    ResponseBean responseBean = ResponseBean.responseForString(response);
                    FGBaseActivity myActivity = activity;
                    if (myActivity == null) {
                        myActivity = (FGBaseActivity) fragment.getActivity();
                    }
                    if (responseBean.getRetCode() == 200) {
                        // With no cached user profile the method returns here, keeping the new
                        // rating but skipping the second redraw.
                        if (UserManager.sharedInfo().getMyInfo() == null) return;

                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AnimalStageAdapter.this.refresh(stage);
                                }
                            });
                        }
                    } else {
                        stage.setUserthink(prevUserThink);
                        if (myActivity != null) {
                            myActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AnimalStageAdapter.this.refresh(stage);
                                }
                            });
                            myActivity.showToastShortTime("评价失败," + responseBean.getRetDesc());
                        }
                    }
                }
            });
        }

        /**
         * Sharing, content preview and the more-operations action are empty hooks in this adapter.
         */
        @Override
        protected void willShare(RYAnimalPhotoBean stage) {
        }

        @Override
        protected void willPreviewContent(RYAnimalPhotoBean stage) {
        }

        @Override
        protected void willPreviewGroup(Long groupId) {
            // The group id goes out as a String extra while willPreviewUser sends a Long, so each
            // receiving screen must read the matching type.
            Activity myactivity = activity == null ? fragment.getActivity() : activity;
            Intent intent = new Intent(myactivity, GroupStoryActivity.class);
            intent.putExtra("GROUP_ID", String.valueOf(groupId));
            myactivity.startActivity(intent);
        }

        @Override
        protected void willPreviewUser(Long userId) {
            Activity myactivity = activity == null ? fragment.getActivity() : activity;
            Intent intent = new Intent(myactivity, UserActivity.class);
            intent.putExtra("USER_ID", userId);
            myactivity.startActivity(intent);
        }

        @Override
        protected void willPreviewPhotos(String[] photoUrls, int index) {
            // Each stored file name is prefixed with the media host to form a full URL, and a null
            // or empty array still opens the preview with an empty list; names a.jpg and b.jpg
            // with index 1 open on the second image.
            ArrayList<CharSequence> src = new ArrayList<>();
            if (photoUrls != null && photoUrls.length > 0) {
                for (String photo : photoUrls) {
                    src.add("http://media.example/" + photo);
                }
            }
            if (activity != null) {
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                intent.putExtra("ImagePreviewArray", src);
                intent.putExtra("ImagePreviewIndex", index);
                activity.startActivity(intent);
            } else if (fragment != null){
                Intent intent = new Intent(fragment.getActivity(), ImagePreviewActivity.class);
                intent.putExtra("ImagePreviewArray", src);
                intent.putExtra("ImagePreviewIndex", index);
                fragment.startActivity(intent);
            }
        }

        @Override
        protected void willPreviewVideo(String videoUrl) {
            // Follows the same rule as willPreviewPhotos: the file name becomes a full media URL,
            // and the player starts from the activity, else from the fragment.
            String mediaUrl = "http://media.example/" + videoUrl;
            if (activity != null) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("VIDEO_URL", mediaUrl);
                activity.startActivity(intent);
            } else if (fragment != null) {
                Intent intent = new Intent(fragment.getActivity(), VideoPlayerActivity.class);
                intent.putExtra("VIDEO_URL", mediaUrl);
                fragment.startActivity(intent);
            }
        }

        @Override
        protected void moreOperation(RYAnimalPhotoBean stage) {
        }

        /**
         * Posts the toast through runOnUiThread so it can be called from any thread, resolving the
         * host the same way as the hooks.
         */
        private void showToastShortTime(final String toastText) {
            final Activity myActivity = activity == null ? fragment.getActivity() : activity;

            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(myActivity, toastText, Toast.LENGTH_SHORT).show();
                }
            });
        }

        public AnimalStageAdapter() {
            // The base adapter receives the activity host, or the fragment's activity when the
            // manager was built from a fragment.
            super(AnimalStageManager.this.activity == null ? AnimalStageManager.this.fragment.getActivity() : AnimalStageManager.this.activity);
        }
    }
}

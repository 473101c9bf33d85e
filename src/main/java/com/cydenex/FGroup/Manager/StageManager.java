/*
 * Wraps a RecyclerView of stage items with a private StageAdapter and turns the adapter's user
 * actions into screen launches and server requests. A manager is built for either a host activity
 * or a host fragment, and the callbacks use whichever is set, testing the activity first, to get a
 * context or start an intent. The public list methods only forward to the adapter. A like is
 * applied to the item at once, sent through FGRequest, and then either completed with the current
 * user's like entry or rolled back. Each redraw from a request callback is posted through
 * runOnUiThread.
 */
package com.cydenex.FGroup.Manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cydenex.FGroup.Activity.FGBaseActivity;
import com.cydenex.FGroup.Activity.GroupStoryActivity;
import com.cydenex.FGroup.Activity.ImagePreviewActivity;
import com.cydenex.FGroup.Activity.PublishStoryActivity;
import com.cydenex.FGroup.Activity.StageContentActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.VideoPlayerActivity;
import com.cydenex.FGroup.Adapter.StageBaseAdapter;
import com.cydenex.FGroup.Bean.LikeBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Fragment.FGBaseFragment;
import com.cydenex.FGroup.R;

import java.util.ArrayList;
import java.util.List;

public class StageManager {

    /**
     * Created in each constructor and attached to stageView right away, so the null checks in the
     * public methods only guard a manager whose construction did not finish.
     */
    private StageAdapter adapter;
    /**
     * Each constructor assigns only one of activity and fragment. The unassigned host stays null,
     * and that null is what every callback tests to pick the other host.
     */
    private FGBaseActivity activity;
    private FGBaseFragment fragment;
    private RecyclerView stageView;
    /**
     * Neither value is read in this class except to be forwarded as extras when a stage's content
     * screen is opened.
     */
    private int stageStatus,stageManage;
    /**
     * May be null. The STORY_ID extra is added only when it is set.
     */
    private Long storyid;

    public StageManager(FGBaseActivity activity,RecyclerView stageView,int stageStatus,int stageManage,Long storyid){

        this.stageView = stageView;
        this.activity = activity;
        this.storyid = storyid;
        this.stageStatus = stageStatus;
        this.stageManage = stageManage;

         // The adapter must be built after activity is assigned, because StageAdapter's
         // constructor reads the host fields to choose its context.
         this.adapter = new StageAdapter();
         this.stageView.setAdapter(this.adapter);
    }


    public StageManager(FGBaseFragment fragment,RecyclerView stageView,int stageStatus,int stageManage,Long storyid){
        this.stageView = stageView;
        this.fragment = fragment;
        this.storyid = storyid;
        this.stageStatus = stageStatus;
        this.stageManage = stageManage;

        // activity is still null here, so the adapter receives whatever fragment.getActivity()
        // returns at construction time.
        this.adapter = new StageAdapter();
        this.stageView.setAdapter(this.adapter);
    }

    //Refresh
    public void refresh(StageBean bean){
        if(this.adapter != null){
            this.adapter.refresh(bean);
        }
    }

    public void refresh(List<StageBean> list){
        if(this.adapter != null){
            this.adapter.refresh(list);
        }
    }

    public void clear(){
        if(this.adapter != null){
            this.adapter.clear();
        }
    }

    public void loadMore(List<StageBean> list){
        if(this.adapter != null){
            this.adapter.loadMore(list);
        }
    }

    public void delete(StageBean bean){
        if(this.adapter != null){
            this.adapter.delete(bean);
        }
    }

    /**
     * Returns null when there is no adapter, and otherwise whatever StageBaseAdapter reports as
     * its last item.
     */
    public StageBean lastOne(){
        if(this.adapter == null) return null;
        return this.adapter.lastOne();
    }

    /**
     * A non-static inner class, so every hook can read the manager's host fields and settings.
     * StageBaseAdapter calls these will* hooks when the user acts on an item.
     */
    private class StageAdapter extends StageBaseAdapter{

        public StageAdapter() {
            // Passes the activity when one was given, and the fragment's activity otherwise.
            super(activity == null ? fragment.getActivity() : activity);
        }

        @Override
        protected void willPreviewUser(Long userid) {
            Activity ctx = activity == null ? fragment.getActivity():activity;
            Intent intent = new Intent(ctx,UserActivity.class);
            intent.putExtra("USER_ID",userid);
            ctx.startActivity(intent);
        }

        @Override
        protected void willPreviewPhotos(String[] photos, int i) {
            // Builds full URLs by putting the fixed image-host prefix in front of each name. For
            // example, {"a.jpg","b.jpg"} with i=1 gives two URLs and opens the preview on the
            // second. A null or empty array still launches the preview, with an empty list.
            ArrayList<String> images = new ArrayList<>();
            if(photos != null && photos.length > 0){
                for (String photo:photos){
                    images.add("http://images.example/" + photo);
                }
            }

            // Starts the screen from whichever host exists. If neither is set, nothing is
            // launched.
            if(activity != null){
                Intent imagePrr = new Intent(activity, ImagePreviewActivity.class);
                imagePrr.putExtra("ImagePreviewArray",images);
                imagePrr.putExtra("ImagePreviewIndex",i);
                activity.startActivity(imagePrr);
            }else if(fragment != null){
                Intent imagePrr = new Intent(fragment.getActivity(),ImagePreviewActivity.class);
                imagePrr.putExtra("ImagePreviewArray",images);
                imagePrr.putExtra("ImagePreviewIndex",i);
                fragment.startActivity(imagePrr);
            }
        }

        @Override
        protected void willPreviewVideo(String url) {
            // Video names get the same host prefix as photos before being handed to the player.
            url = "http://images.example/" + url;
            if(activity != null){
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("VIDEO_URL",url);
                activity.startActivity(intent);
            }else if(fragment != null){
                Intent intent = new Intent(fragment.getActivity(),VideoPlayerActivity.class);
                intent.putExtra("VIDEO_URL",url);
                fragment.startActivity(intent);
            }
        }

        @Override
        protected void willLikeOperation(StageBean stage,final int emuid) {
            if(stage == null) return;
            // Saves the viewer's previous emotion id, with null read as 0, so it can be restored
            // if the request fails.
            int vieweremuid = 0;
            if(stage.getVieweremuid() == null){
                vieweremuid = 0;
            }else{
                vieweremuid = stage.getVieweremuid().intValue();
            }
            final int viewEmuid = vieweremuid;
            // The count is captured before the request, and the success path adds one to this
            // captured value.
            final Integer likeCount = stage.getStolikecount();
            // Optimistic update: the item shows the new emotion before the server answers.
            stage.setVieweremuid(emuid);
            this.refresh(stage);

            FGRequest.likeStage(UserManager.sharedInfo().getToken(), stage.getStageid(), emuid, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    // A network failure restores the saved emotion and redraws the item on the UI
                    // thread.
                    stage.setVieweremuid(viewEmuid);

                    // The cast gives access to showToastShortTime on the host activity.
                    FGBaseActivity context = activity != null? activity : (FGBaseActivity) fragment.getActivity();
                    if(context != null){
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StageAdapter.this.refresh(stage);
                            }
                        });
                        context.showToastShortTime("点赞失败,请重试!");
                    }


                }

                @Override
                public void netSuccess(String s) {
                    ResponseBean responseBean = ResponseBean.responseForString(s);
                    FGBaseActivity context = activity != null? activity : (FGBaseActivity) fragment.getActivity();

                    // A retCode of 200 means success. Any other code goes to the rollback branch
                    // below.
                    if(responseBean.getRetCode() == 200){

                        UserBean userBean = UserManager.sharedInfo().getMyInfo();

                        // With no local user info this returns early. The new emotion stays
                        // applied, but the like list and count are left unchanged.
                        if(userBean == null) return;

                        List<LikeBean> likeBeans = stage.getStolikevos();

                        if(likeBeans == null){
                            likeBeans = new ArrayList<>();
                        }

                        boolean liked = false;

                        // Every existing entry from this user takes the new emotion. Changing the
                        // emotion of an existing like does not change the count.
                        if(likeBeans.size() > 0){
                            for(LikeBean likeBean:likeBeans){
                                if(userBean.getUserid().equals(likeBean.getFromuser())){
                                    likeBean.setEmuid(emuid);
                                    liked = true;
                                }
                            }
                        }
                        // A first-time like adds the user's entry at the head of the list and
                        // raises the count. For example, a captured count of 5 with no entry of
                        // this user gives a count of 6.
                        if(!liked){
                            LikeBean likeBean = new LikeBean();
                            likeBean.setEmuid(emuid);
                            likeBean.setFromuser(userBean.getUserid());
                            likeBean.setStageid(stage.getStageid());
                            likeBean.setUserphoto(userBean.getUserphoto());

                            stage.setStolikecount(likeCount.intValue() + 1);

                            likeBeans.add(0,likeBean);

                        }
                        // Stores the list back, because a fresh list may have been created above
                        // when the stage had none.
                        stage.setStolikevos(likeBeans);

                        if(context != null){
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StageAdapter.this.refresh(stage);
                                }
                            });
                        }
                    }else{
                        // The server refused the like: the saved emotion is restored and the
                        // server's description is shown in the toast.
                        stage.setVieweremuid(viewEmuid);
                        if(context != null){
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    StageAdapter.this.refresh(stage);
                                }
                            });
                            context.showToastShortTime("点赞失败,"+responseBean.getRetDesc());
                        }
                    }
                }
            });

        }

        @Override
        protected void willShare(StageBean bean) {
            // Opens the publish screen with the stage as a share extra, started for a result so
            // the host receives PUBLISH_RESULT_CODE.
            if(activity != null){
                Intent intent = new Intent(activity, PublishStoryActivity.class);
                intent.putExtra("PUBLISH_SHARE",bean);
                activity.startActivityForResult(intent,PublishStoryActivity.PUBLISH_RESULT_CODE);
            }else if(fragment != null){
                Intent intent = new Intent(fragment.getActivity(), PublishStoryActivity.class);
                intent.putExtra("PUBLISH_SHARE",bean);
                fragment.startActivityForResult(intent,PublishStoryActivity.PUBLISH_RESULT_CODE);
            }
        }

        @Override
        protected void willPreviewGroup(Long groupId) {
            Activity ctx = activity == null ? fragment.getActivity():activity;
            Intent intent = new Intent(ctx,GroupStoryActivity.class);
            // The group id is sent as a String, so a null id arrives as the text "null".
            intent.putExtra("GROUP_ID",String.valueOf(groupId));
            ctx.startActivity(intent);
        }

        @Override
        protected void willPreviewContent(StageBean bean) {
            // Started for a result with STAGE_RESULT_TAG, so the host's result handler learns what
            // happened on the content screen.
            if(activity != null){
                Intent intent = new Intent(activity,StageContentActivity.class);
                intent.putExtra("STAGE_CONTENT",bean);
                intent.putExtra("STAGE_STATUS",stageStatus);
                intent.putExtra("STAGE_MANAGE",stageManage);
                if(storyid != null){
                    intent.putExtra("STORY_ID",storyid);
                }
                activity.startActivityForResult(intent, StageContentActivity.STAGE_RESULT_TAG);
            }else if(fragment != null){
                Intent intent = new Intent(fragment.getActivity(),StageContentActivity.class);
                intent.putExtra("STAGE_CONTENT",bean);
                intent.putExtra("STAGE_STATUS",stageStatus);
                intent.putExtra("STAGE_MANAGE",stageManage);
                if(storyid != null){
                    intent.putExtra("STORY_ID",storyid);
                }
                fragment.startActivityForResult(intent, StageContentActivity.STAGE_RESULT_TAG);
            }
        }

        @Override
        protected void moreOperation(StageBean stage) {

            Activity ctx = activity == null ? fragment.getActivity():activity;
            // A bottom sheet offers three actions. Each one dismisses the sheet only when the
            // server returns 200, so a failure leaves the sheet open for another try.
            final BottomSheetDialog dialog = new BottomSheetDialog(ctx);

            View view = View.inflate(ctx, R.layout.dialog_stage, null);

            //拉黑用户
            view.findViewById(R.id.tv_shield_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks the stage's author. Success shows the server's message and redraws
                    // the stage on the UI thread.
                    FGRequest.blockUser(UserManager.sharedInfo().getToken(), stage.getFromuser(), new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("屏蔽失败,请检查网络");
                        }

                        @Override
                        public void netSuccess(String s) {
                            ResponseBean responseBean = ResponseBean.responseForString(s);
                            if(responseBean.getRetCode() == 200){
                                showToastShortTime(responseBean.getRetDesc());
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.refresh(stage);
                                    }
                                });
                                dialog.dismiss();
                            }else{
                                showToastShortTime(responseBean.getRetDesc());
                            }
                        }
                    });
                }
            });

            //屏蔽碎片
            view.findViewById(R.id.tv_shield).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks only this stage, identified by its stage id. The rest of the flow
                    // matches the block-author action.
                    FGRequest.blockUserStage(UserManager.sharedInfo().getToken(), stage.getStageid(), new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("屏蔽失败,请检查网络");
                        }

                        @Override
                        public void netSuccess(String s) {
                            ResponseBean responseBean = ResponseBean.responseForString(s);
                            if(responseBean.getRetCode() == 200){
                                showToastShortTime(responseBean.getRetDesc());
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.refresh(stage);
                                    }
                                });
                                dialog.dismiss();
                            }else{
                                showToastShortTime(responseBean.getRetDesc());
                            }
                        }
                    });
                }
            });


            //举报
            view.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reports using the stage's author id, a null argument and the value 2. Unlike
                    // the block actions, success only shows the message and closes the sheet,
                    // without redrawing.
                    FGRequest.reportStage(UserManager.sharedInfo().getToken(),stage.getFromuser(),null, 2, new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("举报失败,请检查网络");
                        }

                        @Override
                        public void netSuccess(String s) {
                            ResponseBean responseBean = ResponseBean.responseForString(s);
                            if(responseBean.getRetCode() == 200){
                                showToastShortTime(responseBean.getRetDesc());
                                dialog.dismiss();
                            }else{
                                showToastShortTime(responseBean.getRetDesc());
                            }
                        }
                    });
                }
            });

            // The content view has to be set before show() so the sheet opens with the three
            // actions.
            dialog.setContentView(view);
            dialog.show();
        }

        /**
         * Can be called from any thread because the toast is posted to the UI thread. Once a
         * fragment host has left its activity, nothing is shown.
         */
        private void showToastShortTime(final String desc){
            final Activity context = activity == null ? fragment.getActivity():activity;
            if (context == null) return;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

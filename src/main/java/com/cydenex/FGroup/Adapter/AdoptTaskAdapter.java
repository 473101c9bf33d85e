/*
 * Binds a list of adoption tasks to RecyclerView rows showing a photo, a name, the task number,
 * the publish date and a status badge. refresh swaps in a new list, and loadMore appends a
 * non-empty page to it. Each photo is fetched from the image host with a resize query. The URL
 * stored as the ImageView tag stops a late result from landing in a recycled row. Taps on the chat
 * icon and on the row go to OnUserClickListener as willPhoto and previewUser.
 */
package com.cydenex.FGroup.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cydenex.FGroup.Bean.AdoptTaskBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdoptTaskAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnUserClickListener listener;
    private Activity activity;
    /**
     * Null until the first refresh or loadMore, and getItemCount counts null as zero. refresh
     * keeps the caller's list object itself, so a later loadMore appends into that same list.
     */
    private List<AdoptTaskBean> users;

    public AdoptTaskAdapter(Context context, OnUserClickListener listener, Activity activity) {

        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    public void refresh(List<AdoptTaskBean> users) {

        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * A null or empty page is ignored without a redraw. Otherwise the whole list is redrawn, not
     * just the new range.
     */
    public void loadMore(List<AdoptTaskBean> users) {

        if(users != null && users.size() > 0) {

            if(this.users == null) {
                this.users = new ArrayList<>();
            }
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {

        return users == null ? 0 : users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // A fresh row is inflated for each new holder, and TaskHolder looks up its child views
        // once.
        View view = View.inflate(context, R.layout.adapter_adopttask, null);
        return new TaskHolder(view);
    }

    /**
     * Callbacks receive the bean at the row's bind-time position, not its index at tap time.
     */
    public interface OnUserClickListener {

        void previewUser(AdoptTaskBean user);
        void willPhoto(AdoptTaskBean user);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        final TaskHolder taskHolder = (TaskHolder) holder;

        String image = users.get(position).getPhoto();
        if (image != null) {
            // The SimpleTarget draws only the finished image, so clearing here keeps a recycled
            // row from showing the previous row's photo while the new one loads or if it fails.
            taskHolder.imgPhoto.setImageDrawable(null);
            DensityUtil.dp2px(50);
            // Builds the image-host URL plus the photo path and a fill-crop resize to 100 by 100,
            // e.g. photo "a.jpg" becomes
            // ".../a.jpg?x-oss-process=image/resize,m_fill,h_100,w_100".
            final String urlString =
                    FGStringBuilder.getFormat().append("http://img.app-host.example/").append(image)
                            .append("?x-oss-process=image/resize,m_fill,h_").append("100")
                            .append(",w_").append("100").build();

            // The tag is set before the load starts, so onResourceReady can drop an image
            // requested for whichever row this holder showed before.
            taskHolder.imgPhoto.setTag(urlString);
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(urlString).apply(options)
                    .into(new SimpleTarget<Drawable>() {

                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            if (taskHolder.imgPhoto.getTag() != null && taskHolder.imgPhoto.getTag().equals(urlString))
                                taskHolder.imgPhoto.setImageDrawable(resource);
                        }
                    });
        } else {
            // No photo: the recycled holder's earlier photo and its pending load are dropped.
            taskHolder.imgPhoto.setTag(null);
            taskHolder.imgPhoto.setImageDrawable(null);
        }
        taskHolder.txtName.setText(users.get(position).getName());
        taskHolder.txtMood.setText("任务单号" + users.get(position).getTaskid());

        taskHolder.txt_feedfishdays.setText("发布时间："+ users.get(position).getPublishdate());


        // Status 1, 2 and 3 each show exactly one of the three badges and hide the other two. A
        // null or other status leaves the badges as an earlier binding of this holder set them.
        if (users.get(position) != null && users.get(position).getStatus() != null) {
            if (users.get(position).getStatus().equals(1)) {
                taskHolder.imgdwc.setVisibility(View.VISIBLE);
                taskHolder.imgyqd.setVisibility(View.GONE);
                taskHolder.imgytj.setVisibility(View.GONE);
                }
            if (users.get(position).getStatus().equals(2)){
                taskHolder.imgdwc.setVisibility(View.GONE);
                taskHolder.imgytj.setVisibility(View.VISIBLE);
                taskHolder.imgyqd.setVisibility(View.GONE);
                }
            if (users.get(position).getStatus().equals(3)){
                taskHolder.imgdwc.setVisibility(View.GONE);
                taskHolder.imgytj.setVisibility(View.GONE);
                taskHolder.imgyqd.setVisibility(View.VISIBLE);
                }
        }

        // position is captured when the row is bound, and users.get runs at tap time, so the bean
        // is read from the current list at that index.
        taskHolder.ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.willPhoto(users.get(position));
                }
            }
        });


        // In this list the chat icon is always shown and both lock icons are always hidden,
        // whatever the task's status.
        taskHolder.ivChat.setVisibility(View.VISIBLE);
        taskHolder.imgLock.setVisibility(View.GONE);
        taskHolder.imgUnlock.setVisibility(View.GONE);

        taskHolder.layoutUser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(listener != null) {
                    listener.previewUser(users.get(position));
                }
            }
        });
    }

    /**
     * Caches the row's view lookups so binding does no findViewById calls.
     */
    private class TaskHolder extends RecyclerView.ViewHolder {

        private ImageView imgPhoto;
        private TextView txtName;
        private TextView txtTag1;
        private TextView txtTag2;
        private TextView txtMood;
        private ImageView ivChat;
        private ImageView imgLock;
        private ImageView imgUnlock;
        private RelativeLayout layoutUser;
        private TextView txt_feedfishdays;
        private ImageView imgdwc,imgytj,imgyqd;

        TaskHolder(View view) {

            super(view);
            imgyqd = view.findViewById(R.id.img_yqd);
            imgdwc = view.findViewById(R.id.img_dwc);
            imgytj = view.findViewById(R.id.img_ytj);
            imgPhoto = view.findViewById(R.id.img_photo);
            imgLock = view.findViewById(R.id.img_lock);
            imgUnlock = view.findViewById(R.id.img_unlock);
            txtName = view.findViewById(R.id.txt_name);
            txtTag1 = view.findViewById(R.id.txt_tag1);
            txtTag2 = view.findViewById(R.id.txt_tag2);
            txtMood = view.findViewById(R.id.txt_mood);
            ivChat = view.findViewById(R.id.img_chat);
            imgLock = view.findViewById(R.id.img_lock);
            imgUnlock = view.findViewById(R.id.img_unlock);
            layoutUser = view.findViewById(R.id.layout_user);
            txt_feedfishdays = view.findViewById(R.id.txt_feedfishdays);
        }
    }
}

/*
 * Binds a list of RYAnimalBean rows into RecyclerView items, each showing a resized photo, name,
 * code, a feeding line, a status badge and tappable areas. The adapter holds the row list by
 * reference: refresh swaps it and loadMore appends into it, and both redraw the whole list.
 * onBindViewHolder reads the row at the bound position and wires click handlers that look the row
 * up again when tapped. Chat and preview taps go to OnUserClickListener, while the lock icons send
 * a request through FGRequest and report the result with toasts on the Activity's UI thread.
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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cydenex.FGroup.Bean.RYAnimalBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holders are created as plain RecyclerView.ViewHolder and cast to MeetHolder on bind, so every
 * item uses the single adapter_meet2 layout.
 */
public class Meet2Adapter extends RecyclerView.Adapter {
    private Context context;
    private OnUserClickListener listener;
    private List<RYAnimalBean> users;
    /**
     * Used only by the lock request callbacks, to run their toasts and icon changes through
     * runOnUiThread.
     */
    private Activity activity;
    /**
     * Gets taps only for rows with status 1: willChat receives the row's animal id and previewUser
     * receives the whole row.
     */
    public interface OnUserClickListener {
        void willChat(Long userID);//会话
        void previewUser(RYAnimalBean user);
    }


    /**
     * Keeps the given list reference without copying it, so later loadMore calls add rows to the
     * caller's own list object.
     */
    public Meet2Adapter(List<RYAnimalBean> users, Context context, OnUserClickListener listener, Activity activity) {
        this.users = users;
        this.context = context;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * A null list is allowed and makes getItemCount return 0.
     */
    public void refresh(List<RYAnimalBean> users) {
        this.users = users;
        this.notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored. Otherwise the rows are appended to the held list, which is
     * created first if it was null, and the whole list is redrawn rather than only the new range.
     */
    public void loadMore(List<RYAnimalBean> users) {
        if (users != null && users.size() > 0) {
            if (this.users == null) {
                this.users = new ArrayList<>();
            }
            this.users.addAll(users);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(context, R.layout.adapter_meet2, null);
        return new MeetHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MeetHolder meetHolder = (MeetHolder) viewHolder;

        // A null photo takes the else branch, which clears the image; any other value is built
        // into a URL and loaded.
        String photo = users.get(position).getPhoto();
        if (photo != null) {
            // The old drawable is cleared first so a recycled holder does not keep the previous
            // row's photo while this one loads.
            meetHolder.imgPhoto.setImageDrawable(null);


            DensityUtil.dp2px(50);

            // The URL is the photo key after a fixed host, followed by a query that asks for a
            // fill-mode resize to height 100 and width 100.
            FGStringBuilder builder = FGStringBuilder.getFormat()
                        .append("http://img.example/")
                        .append(photo)
                        .append("?x-oss-process=image/resize,m_fill,h_")
                        .append("100")
                        .append(",w_")
                        .append("100");

                final String urlString = builder.build();
                // The tag records which URL this holder is waiting for, so the load callback can
                // tell whether the holder has since been rebound.
                meetHolder.imgPhoto.setTag(urlString);

                // The default avatar is the placeholder and the error drawable, the result is
                // center-cropped, and both the source and the transformed image go to the disk
                // cache.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context)
                    .load(urlString)
                    .apply(requestOptions)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // A drawable is shown only if the tag still equals this URL. For
                            // example, row 3 starts loading A, the holder is rebound to row 10
                            // with URL B (or to a row with no photo, tag null), and then A arrives
                            // and is ignored.
                            if (meetHolder.imgPhoto.getTag() != null) {
                                if (meetHolder.imgPhoto.getTag().equals(urlString)) {
                                    meetHolder.imgPhoto.setImageDrawable(resource);
                                }
                            }
                        }
                    });
        } else {
            // No photo: the recycled holder's earlier photo and its pending load are dropped.
            meetHolder.imgPhoto.setTag(null);
            meetHolder.imgPhoto.setImageDrawable(null);
        }
        meetHolder.txtName.setText(users.get(position).getName());

        meetHolder.txtcode.setText("编号："+users.get(position).getAnimalcode());

        // The line reads as the create time, then the text for fed a total of, then feeddays and
        // the word for days; a null field prints as null through string concatenation.
        meetHolder.txtMood.setText(users.get(position).getCreatetime() + "起共喂养了" + users.get(position).getFeeddays() + "天");

        // The remaining-food text is set only when the row is non-null, has a feedfishdays value
        // and has status 1; otherwise it is empty, not the recycled holder's earlier text.
        meetHolder.txt_feedfishdays.setText("");
        if (users.get(position) != null && users.get(position).getFeedfishdays() != null){
            if (users.get(position).getStatus().equals(1)) {
                meetHolder.txt_feedfishdays.setText("剩余口粮：" + users.get(position).getFeedfishdays() + "天");
            }
        }

        // Status 1 shows img_syz and status 0 shows img_yjs; any other status leaves both badges
        // as the recycled holder last had them.
        if (users.get(position).getStatus().equals(1)){
            meetHolder.imgsyz.setVisibility(View.VISIBLE);
            meetHolder.imgyjs.setVisibility(View.GONE);
        }

        if (users.get(position).getStatus().equals(0)){
            meetHolder.imgsyz.setVisibility(View.GONE);
            meetHolder.imgyjs.setVisibility(View.VISIBLE);
        }

        // The chat tap is wired only for status 1; other rows drop the recycled holder's listener.
        if (users.get(position).getStatus().equals(1)){
            // The position is captured at bind time, and the row at that index is read again when
            // the tap happens.
            meetHolder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.willChat(users.get(position).getAnimalid());
                    }
                }
            });
        } else {
            meetHolder.ivChat.setOnClickListener(null);
        }

        // Both lock icons are hidden on every bind; only a successful request callback below makes
        // one of them visible.
        meetHolder.imgLock.setVisibility(View.GONE);
        meetHolder.imgUnlock.setVisibility(View.GONE);
        // Unlock sends a lock change with value 1 for this row's user_num, using the current
        // user's token. On retCode 200 it shows the server's message and swaps the icons so that
        // lock becomes visible. Any other code only shows the message, and a network failure shows
        // a fixed error toast.
        meetHolder.imgUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消屏蔽
                FGRequest.ChangeComeAcrossLock(UserManager.sharedInfo().getToken(), users.get(position).getUser_num(), 1, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void netSuccess(String response) {
                        final ResponseBean responseBean = ResponseBean.responseForString(response);

                        // The response string is parsed into a ResponseBean, and retCode 200 is
                        // the only success case.
                        if (responseBean.getRetCode() == 200) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, responseBean.getRetDesc(), Toast.LENGTH_SHORT).show();
                                    meetHolder.imgLock.setVisibility(View.VISIBLE);
                                    meetHolder.imgUnlock.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, responseBean.getRetDesc(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        // Works the same way as unlock but sends value 0; on retCode 200 it hides the lock icon
        // and shows unlock.
        meetHolder.imgLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //屏蔽
                FGRequest.ChangeComeAcrossLock(UserManager.sharedInfo().getToken(), users.get(position).getUser_num(), 0, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void netSuccess(String response) {
                        final ResponseBean responseBean = ResponseBean.responseForString(response);

                        if (responseBean.getRetCode() == 200) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, responseBean.getRetDesc(), Toast.LENGTH_SHORT).show();
                                    meetHolder.imgLock.setVisibility(View.GONE);
                                    meetHolder.imgUnlock.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, responseBean.getRetDesc(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        });
        // The preview tap is wired only for status 1; other rows drop the recycled holder's
        // listener.
        if (users.get(position).getStatus().equals(1)){
            meetHolder.layoutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.previewUser(users.get(position));
                    }
                }
            });
        } else {
            meetHolder.layoutUser.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    private class MeetHolder extends RecyclerView.ViewHolder {
        private ImageView imgPhoto;
        private ImageView imgLock;
        private ImageView imgUnlock;
        private TextView txtName;
        private TextView txtcode;
        private TextView txtTag1;
        private TextView txtTag2;
        private ImageView ivChat;
        private TextView txtMood;
        private TextView txt_feedfishdays;
        private RelativeLayout layoutUser;
        private ImageView imgsyz;
        private ImageView imgyjs;


        /**
         * Each view is looked up by id once, when the holder is created; an id that is missing
         * from the layout leaves its field null.
         */
        MeetHolder(View view) {
            super(view);
            imgsyz = view.findViewById(R.id.img_syz);
            imgyjs = view.findViewById(R.id.img_yjs);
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
            txtcode = view.findViewById(R.id.txt_animalcode);
        }
    }
}

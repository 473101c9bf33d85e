/*
 * Shows a list of friends, one row per user, with a letter header above each run of users who
 * share a first head letter. The constructor holds the list it is given as is, and refresh empties
 * and refills that same list in place, so a caller keeping a reference sees it change. Taps on the
 * photo and on the row go to the OnFriendClickListener along with the row's position at tap time.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.ViewHolder.FriendHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表Adapter
 */

public class FriendListAdapter extends RecyclerView.Adapter {
    private List<UserBean> friends;
    private Context context;
    private OnFriendClickListener listener;

    public FriendListAdapter(List<UserBean> mData, Context context, OnFriendClickListener listener) {
        this.friends = mData;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null or empty mData leaves the list empty; when no list is held yet, a new one is made.
     */
    public void refresh(List<UserBean> mData) {
        if (friends != null) {
            friends.clear();
        } else {
            friends = new ArrayList<>();
        }
        if (mData != null && mData.size() > 0) {
            friends.addAll(mData);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_friend, null);
        return new FriendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final FriendHolder friendHolder = (FriendHolder) holder;

        final UserBean userBean = friends.get(position);
        // With no photo, the default avatar shows, and a load of the recycled holder's previous
        // bind no longer matches the tag.
        if (userBean.getUserphoto() != null) {
            GlideUtil.loadImage(userBean.getUserphoto(), 50, friendHolder.getImgPhoto(), true);
        } else {
            friendHolder.getImgPhoto().setTag(null);
            friendHolder.getImgPhoto().setImageResource(R.mipmap.default_avatar);
        }

        friendHolder.getTextName().setText(userBean.getUsernickname());

        // A header shows only where the letter changes from the row above, so each letter gets a
        // single header only when the list is ordered by letter. For letters A, A, B, headers
        // appear at positions 0 and 2.
        if(position == 0 || !(friends.get(position - 1).getFirstHeadLetter()).equals(userBean.getFirstHeadLetter())){

            friendHolder.getTextLetter().setVisibility(View.VISIBLE);
            friendHolder.getTextLetter().setText(userBean.getFirstHeadLetter());
        } else {

            friendHolder.getTextLetter().setVisibility(View.GONE);
        }

        friendHolder.getImgPhoto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // getLayoutPosition gives the row's position when tapped, not when bound.
                    listener.willPreviewMember(userBean, friendHolder.getLayoutPosition());
                }
            }
        });

        friendHolder.getLayoutMember().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.willChat(userBean, friendHolder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    public interface OnFriendClickListener {
        void willPreviewMember(UserBean member, int position);

        void willChat(UserBean member, int position);
    }
}

/*
 * Holds the four views of one friend row, looked up once when the holder is built, so a
 * RecyclerView adapter can bind photo, name and letter through the getters without searching the
 * row again.
 */
package com.cydenex.FGroup.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.R;

public class FriendHolder extends RecyclerView.ViewHolder {
    private RelativeLayout layoutMember;
    private ImageView imgPhoto;
    private TextView textName,textLetter;


    /**
     * itemView must be the inflated friend row; any of the four ids missing from it leaves that
     * field null.
     */
    public FriendHolder(View itemView) {
        super(itemView);

        layoutMember = itemView.findViewById(R.id.layout_friend);
        imgPhoto = itemView.findViewById(R.id.img_photo);
        textName = itemView.findViewById(R.id.text_name);
        textLetter = itemView.findViewById(R.id.text_letter);
    }

    public RelativeLayout getLayoutMember() {
        return layoutMember;
    }
    public ImageView getImgPhoto() {
        return imgPhoto;
    }
    public TextView getTextName() {
        return textName;
    }
    public TextView getTextLetter() {
        return textLetter;
    }
}

/*
 * Holds the views of one group row in a RecyclerView list: avatar, certification badge, name,
 * introduction, member count and focus text, plus collect, focus and join icons and the row's
 * outer layout. Each view is found by id once in the constructor and then reached through a
 * getter. An adapter can use these to fill the row and attach click handlers.
 */
package com.cydenex.FGroup.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.R;

public class GroupHolder extends RecyclerView.ViewHolder{
    private ImageView groupIv, collectIv, focusIv,joinIv,imgCertification;
    private TextView groupNameTv, introduceTv, numberTv, textFocus;
    private RelativeLayout layout;
    /**
     * itemView must be the inflated group row layout; findViewById returns null for any id it
     * lacks, and the getter then returns that null.
     */
    public GroupHolder(View itemView) {
        super(itemView);
        imgCertification = itemView.findViewById(R.id.img_certification);
        groupIv = itemView.findViewById(R.id.iv_avatar);//头像
        groupNameTv = itemView.findViewById(R.id.tv_chat_name);//群名
        introduceTv = itemView.findViewById(R.id.tv_introduce);//群介绍
        numberTv = itemView.findViewById(R.id.text_member);
        textFocus=itemView.findViewById(R.id.text_focus);
        layout=itemView.findViewById(R.id.layout_find);

        // The three action icons are kept apart from the text fields so callers can set their own
        // state or listeners on each.
        collectIv = itemView.findViewById(R.id.iv_collect);
        focusIv = itemView.findViewById(R.id.iv_focus);
        joinIv = itemView.findViewById(R.id.iv_add);
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public ImageView getGroupIv() {
        return groupIv;
    }
    public ImageView getCollectIv() {
        return collectIv;
    }
    public ImageView getFocusIv() {
        return focusIv;
    }
    public ImageView getJoinIv() {
        return joinIv;
    }

    public TextView getGroupNameTv() {
        return groupNameTv;
    }
    public TextView getIntroduceTv() {
        return introduceTv;
    }
    public TextView getNumberTv() {
        return numberTv;
    }
    public TextView getTextFocus(){
        return textFocus;
    }
    public ImageView getImgCertification() {
        return imgCertification;
    }
}

/*
 * Shows a score-award popup built only from intent extras. addType chooses the active-score or
 * charm-score icon and message set. actionType picks the message through a string-to-index switch
 * followed by an index-to-text switch. The score is inserted into the chosen text, and the close
 * button finishes the activity.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydenex.FGroup.R;

public class ScoreActivity extends FGBaseActivity {

    @Override
    protected void prepareUI() {
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            finish();
        });

        ImageView ivScore = findViewById(R.id.iv_score);
        TextView tvScore = findViewById(R.id.tv_score);

        Intent intent = this.getIntent();
        int addType = intent.getIntExtra("addType", 0);//1 : 活跃分; 2 : 魅力分
        String actionType = this.getIntent().getStringExtra("actionType");
        // score defaults to 0 when absent and is shown as given.
        int score = this.getIntent().getIntExtra("score", 0);
        // Any addType other than 1 or 2, including the default 0, leaves both the icon and the
        // text as the layout defines them.
        if (addType == 1) {
            ivScore.setImageDrawable(getResources().getDrawable(R.mipmap.score_active));

            int actionTypeID;
            // The string is first mapped to an index, and the index then picks the message. An
            // unknown name maps to -1, which matches no case below, so tvScore keeps its layout
            // text.
            switch(actionType) {
                case "login" :
                    actionTypeID = 0;
                    break;

                case "publishStory" :
                    actionTypeID = 1;
                    break;

                case "praise" :
                    actionTypeID = 2;
                    break;

                case "comment" :
                    actionTypeID = 3;
                    break;

                case "reply" :
                    actionTypeID = 4;
                    break;

                default:
                    actionTypeID = -1;
                    break;
            }

            // Example: actionType "praise" with score 5 gives index 2 and the text 您通过点赞获得5活跃分.
            switch (actionTypeID) {
                case 0 :
                    tvScore.setText("您通过登录获得" + score + "活跃分");
                    break;
                case 1 :
                    tvScore.setText("您通过发帖获得" + score + "活跃分");
                    break;
                case 2 :
                    tvScore.setText("您通过点赞获得" + score + "活跃分");
                    break;
                case 3 :
                    tvScore.setText("您通过评论获得" + score + "活跃分");
                    break;
                case 4 :
                    tvScore.setText("您通过回复获得" + score + "活跃分");
                    break;
            }

        }
        else if (addType == 2) {
            ivScore.setImageDrawable(getResources().getDrawable(R.mipmap.score_charm));

            int actionTypeID;
            // Charm actions use their own seven names, indexed 0 to 6 in the same way. A name from
            // the active list, such as "login", maps to -1 here and sets no text.
            switch(actionType) {
                case "bePraise" :
                    actionTypeID = 0;
                    break;
                case "beForward" :
                    actionTypeID = 1;
                    break;
                case "beComment" :
                    actionTypeID = 2;
                    break;
                case "beReply" :
                    actionTypeID = 3;
                    break;
                case "goldTag" :
                    actionTypeID = 4;
                    break;
                case "beFriend" :
                    actionTypeID = 5;
                    break;
                case "beFocus" :
                    actionTypeID = 6;
                    break;
                default:
                    actionTypeID = -1;
                    break;
            }

            switch (actionTypeID) {
                case 0 :
                    tvScore.setText("动态被点赞：魅力分+" + score + "！");
                    break;
                case 1 :
                    tvScore.setText("动态被转发：魅力分+" + score + "！");
                    break;
                case 2 :
                    tvScore.setText("动态被评论：魅力分+" + score + "！");
                    break;
                case 3 :
                    tvScore.setText("评论被回复：魅力分+" + score + "！");
                    break;
                case 4 :
                    tvScore.setText("被授予金标签：魅力分+" + score + "！");
                    break;
                case 5 :
                    tvScore.setText("主动被加好友请求：魅力分+" + score + "！");
                    break;
                case 6 :
                    tvScore.setText("主动被关注：魅力分+" + score + "！");
                    break;
            }

        }
    }

    /**
     * Nothing is loaded after the views are set up; all content comes from the intent in
     * prepareUI.
     */
    @Override
    protected void afterUI() {
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_score;
    }
}

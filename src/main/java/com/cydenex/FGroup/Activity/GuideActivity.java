/*
 * Runs a short tap-driven tour of the main screen's features. If the user's come-across status is
 * 1, it shows the activated hint and starts at step 1. Otherwise it shows the inactive hint at
 * step 2, and a tap switches to the activated hint and moves to step 1. Further taps on the guide
 * layout go from step 1 to 3 to 4, changing which hints are visible. Tapping the publish image
 * closes the guide and opens the publish screen.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;

public class GuideActivity extends FGBaseActivity {
    /**
     * Current tour step. It is 0 only until prepareUI sets it to 1 or 2.
     */
    private int step = 0;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void prepareUI() {
        final ImageView ivActive = findViewById(R.id.iv_active);
        final TextView tvActive = findViewById(R.id.tv_active);
        final ImageView ivMeet = findViewById(R.id.iv_meet);
        final TextView tvMeet = findViewById(R.id.tv_meet);
        final TextView tvLock = findViewById(R.id.tv_lock);
        final TextView tvPublish = findViewById(R.id.tv_publish);
        final ImageView ivPublish = findViewById(R.id.iv_publish);
        if (UserManager.sharedInfo().getMyInfo().getComeacrossstatus() == 1) {
            ivActive.setImageDrawable(getResources().getDrawable(R.mipmap.guide_active));
            tvActive.setText("恭喜你！激活成功！发动态、被点赞评论可增加魅力值，每日登录可增加活跃值，双值增加，临时好友数量质量也会同步增长哟");
            step = 1;
        } else {
            ivActive.setImageDrawable(getResources().getDrawable(R.mipmap.guide_unactive));
            tvActive.setText("点击这里，激活“遇见”，遇见为你量身匹配的圈友");
            step = 2;
        }
        findViewById(R.id.layout_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step 4 keeps its value, so any later tap applies the same final state again.
                switch (step) {
                    case 1:
                        ivActive.setVisibility(View.GONE);
                        tvActive.setVisibility(View.GONE);
                        ivMeet.setVisibility(View.VISIBLE);
                        tvMeet.setVisibility(View.VISIBLE);
                        tvMeet.setText("看！临时好友会更新，这里是最新遇见的圈友，和他们打个招呼吧");
                        step = 3;
                        break;
                    case 2:
                        ivActive.setImageDrawable(getResources().getDrawable(R.mipmap.guide_active));
                        tvActive.setText("恭喜你！激活成功！发动态、被点赞评论可增加魅力值，每日登录可增加活跃值，双值增加，临时好友数量质量也会同步增长哟");
                        step = 1;
                        break;
                    case 3:
                        tvMeet.setVisibility(View.GONE);
                        tvLock.setVisibility(View.VISIBLE);
                        tvLock.setText("对感兴趣的临时好友点击这个锁，成为“锁友”，再也不担心TA会被清理顶替啦");
                        step = 4;
                        break;
                    case 4:
                        ivMeet.setVisibility(View.GONE);
                        tvLock.setVisibility(View.GONE);
                        tvPublish.setVisibility(View.VISIBLE);
                        ivPublish.setVisibility(View.VISIBLE);
                        tvPublish.setText("点击这里可以发布动态，向圈友们展示一下你吧");
                        break;
                }
            }
        });
        findViewById(R.id.iv_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(GuideActivity.this, PublishStoryActivity.class);
                intent.putExtra("1", 1);
                startActivityForResult(intent, PublishStoryActivity.PUBLISH_RESULT_CODE);
            }
        });
    }

    @Override
    protected void afterUI() {

    }
}

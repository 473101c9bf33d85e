/*
 * Shows three activity banners and opens a web page for whichever banner is tapped. The images
 * load from fixed addresses as soon as the screen is built. The links come separately from the
 * activities request made in afterUI. prepareUI attaches tap handlers that send a title and the
 * matching url field to WebActivity. afterUI fills the url fields from the first three entries of
 * a successful response. Until that response arrives, the fields are null and a tap passes a null
 * WEB_URL.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydenex.FGroup.Bean.ActivityBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.ArrayList;

public class ActivitiesCenterActivity extends FGBaseActivity {

    /**
     * Each image view is paired with a url field. The listeners read the field at tap time, so
     * values set later by afterUI take effect without rebinding.
     */
    private ImageView iv1;
    private String url1;
    private ImageView iv2;
    private String url2;
    private ImageView iv3;
    private String url3;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_activities_center;
    }

    @Override
    protected void prepareUI() {
        // Tapping the back item finishes this activity and returns to the previous screen.
        NavigationItem itemLeft = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("我", 10)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();
        NavigationBar.Builder(this)
                .addLeftItem(itemLeft)
                .setText("活动中心")
                .setBackground(R.color.colorBlueTheme)
        ;

        iv1 = findViewById(R.id.iv_1);
        iv2 = findViewById(R.id.iv_2);
        iv3 = findViewById(R.id.iv_3);
        // The three loads use fixed addresses and do not wait for the activities request.
        // Glide.with(this) ties each load to this activity's lifecycle.
        Glide.with(ActivitiesCenterActivity.this)
                .load("http://images.example/activity/jlhd_app.png")
                .into(iv1);
        Glide.with(ActivitiesCenterActivity.this)
                .load("http://images.example/activity/who_u_are_app.jpg")
                .into(iv2);
        Glide.with(ActivitiesCenterActivity.this)
                .load("http://images.example/activity/gotoschool_app.jpg")
                .into(iv3);

        // The listeners read url1 when clicked, not when they are registered. WEB_KEY "Share" goes
        // to WebActivity with the banner's own title.
        iv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivitiesCenterActivity.this, WebActivity.class);
                intent.putExtra("WEB_KEY", "Share");
                intent.putExtra("WEB_TITLE", "开鱼塘，养锦鲤");
                intent.putExtra("WEB_URL", url1);
                startActivity(intent);
            }
        });
        iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivitiesCenterActivity.this, WebActivity.class);
                intent.putExtra("WEB_KEY", "Share");
                intent.putExtra("WEB_TITLE", "测测你是我的谁");
                intent.putExtra("WEB_URL", url2);
                startActivity(intent);
            }
        });
        iv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivitiesCenterActivity.this, WebActivity.class);
                intent.putExtra("WEB_KEY", "Share");
                intent.putExtra("WEB_TITLE", "返校");
                intent.putExtra("WEB_URL", url3);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void afterUI() {
        // On failure only a toast is shown. The banners stay visible, but their links remain null.
        FGRequest.activities(new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取活动列表失败，请检查网络");
            }

            @Override
            public void netSuccess(String data) {
                // Only retCode 200 parses the list. Any other code leaves the links as they were
                // and shows no message.
                ResponseBean responseBean = ResponseBean.responseForString(data);
                if (responseBean.getRetCode() == 200){
                    final ArrayList<ActivityBean> activityBeans = ResponseBean
                            .objectArrayInstance(responseBean.getData(), ActivityBean.class);
                    // The fields are written on the UI thread, the same thread the click handlers
                    // run on, so a tap never runs between these writes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Entries come in banner order. Entry 0 belongs to iv1, entry 1 to
                            // iv2, entry 2 to iv3; a banner without an entry keeps no link.
                            url1 = activityBeans.size() > 0 ? activityBeans.get(0).getNextlink() : null;
                            url2 = activityBeans.size() > 1 ? activityBeans.get(1).getNextlink() : null;
                            url3 = activityBeans.size() > 2 ? activityBeans.get(2).getNextlink() : null;
                        }
                    });
                }
            }
        });

    }
}

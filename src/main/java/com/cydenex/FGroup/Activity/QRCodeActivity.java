/*
 * Renders a QR card for either the signed-in user or a group, chosen by the integer extra QR_CODE
 * (1 for the user, 2 for a group). prepareUI only sets up the navigation bar and looks up the
 * views; afterUI runs after it, fills those views and draws the code. Both branches build a
 * marker-wrapped text made of the kind, the id and the current time, Base64-encode it, append it
 * as the query of the app host URL and encode the result as a 160dp square bitmap. Any other
 * value, including a missing extra, leaves the views as the layout defines them.
 */
package com.cydenex.FGroup.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.Date;

// 二维码
public class QRCodeActivity extends FGBaseActivity {

    private TextView textNickname;
    private TextView textNumber;
    private TextView textMood;
    private ImageView imgPhoto, imgQRCode;

    //二维码类型key
    public final static String QR_CODE = "QR_CODE";


    @Override
    protected int bindLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void prepareUI() {

        NavigationItem left_item = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();

        NavigationBar.Builder(this)
                .addLeftItem(left_item)
                .setText("二维码")
                .setBackground(R.color.colorBlueTheme);

        this.imgQRCode = findViewById(R.id.img_qr_code);
        this.imgPhoto = findViewById(R.id.img_photo);
        this.textNickname = findViewById(R.id.text_nickname);
        this.textMood = findViewById(R.id.text_mood);
        this.textNumber = findViewById(R.id.text_number);
    }

    @Override
    protected void afterUI() {

        // The value defaults to 0 when the extra is absent, and 0 matches neither branch.
        int code = getIntent().getIntExtra(QR_CODE, 0);

        if (code == 1) {

            UserBean user = UserManager.sharedInfo().getMyInfo();
            // Without a nickname, the label falls back to the 友友 prefix followed by the user's
            // number.
            if (user.getUsernickname() == null) {
                this.textNickname.setText("友友" + user.getUser_num());
            } else {
                this.textNickname.setText(user.getUsernickname());
            }

            this.textNumber.setText("友友号：" + user.getUser_num());

            // Mood and photo are set only when present, so a null keeps whatever the layout shows.
            if (user.getMood() != null)
                this.textMood.setText(user.getMood());

            if (user.getUserphoto() != null) {
                GlideUtil.loadImage(user.getUserphoto(), 60, this.imgPhoto, false);
            }

            // For user id 42 this gives "[you]user_42_", then the month-day and hour-minute of the
            // moment the screen opened, then a closing "[you]". Codes made in different minutes
            // therefore differ.
            String responseBase64String = "[you]user_" + user.getUserid() + "_" + TimeFormatter.date2String(new Date(), "MM-dd HH:mm") + "[you]";

            // Base64.DEFAULT wraps long output and ends it with a newline, and those characters
            // stay in the text handed to the QR encoder.
            responseBase64String = new String(Base64.encode(responseBase64String.getBytes(), Base64.DEFAULT));


            Bitmap qr = CodeUtils.createImage("http://www.app-host.example?" + responseBase64String, UnitChanger.dp2px(160), UnitChanger.dp2px(160), null);

            this.imgQRCode.setImageBitmap(qr);
        } else if (code == 2) {
            String name = getIntent().getStringExtra("storyName");
            // The QR payload uses STORY_ID, while the visible number comes from storyNo; both
            // default to 0 when the extra is missing.
            Long id = getIntent().getLongExtra("STORY_ID", 0);
            Long no = getIntent().getLongExtra("storyNo", 0);
            String comment = getIntent().getStringExtra("storyComment");
            String storyImg = getIntent().getStringExtra("storyImg");

            if (name != null)
                this.textNickname.setText(name);
            this.textNumber.setText("友圈号：" + no);

            if (comment != null)
                this.textMood.setText(comment);


            if (storyImg != null) {
                GlideUtil.loadImage(storyImg, 50, this.imgPhoto, false);
            }

            // This is the same layout as the user payload but with the group_ kind, e.g.
            // "[you]group_7_" plus the time and the closing marker for id 7.
            String responseBase64String = "[you]group_" + id + "_" + TimeFormatter.date2String(new Date(), "MM-dd HH:mm") + "[you]";

            responseBase64String = new String(Base64.encode(responseBase64String.getBytes(), Base64.DEFAULT));

            Bitmap qr = CodeUtils.createImage("http://www.app-host.example?" + responseBase64String, UnitChanger.dp2px(160), UnitChanger.dp2px(160), null);

            this.imgQRCode.setImageBitmap(qr);
        }


    }
}

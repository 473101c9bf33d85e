/*
 * Shows one user's profile: avatar, name, user number, mood and sex icon, with a back button and a
 * bottom-sheet menu. prepareUI reads the user id from the intent and looks the user up through
 * UserManager first. A hit marks the user as a friend and renders at once. A miss fetches the
 * profile from the server and renders once the reply arrives. showUserInfo reads the shared
 * userInfo field, so it can run only after that field is set, and the friend flag later decides
 * whether the menu offers invite and delete entries.
 */
package com.cydenex.FGroup.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoActivity
        extends FGBaseActivity
        implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the user id as a long.
     */
    public static final String USER_ID = "USER_ID";

    /**
     * Set only when the local lookup in prepareUI finds the user; a profile loaded from the server
     * leaves it false, which hides the invite and delete entries in showMore.
     */
    Boolean isFriend = false;
    private Long userID;

    private ImageView imgPhoto;
    private TextView txtName;
    private TextView txtNum;
    private TextView txtMood;
    private ImageView imgSex;
    private UserBean userInfo;

    @Override
    protected void prepareUI() {
        txtName = findViewById(R.id.txt_name);
        txtNum = findViewById(R.id.txt_num);
        txtMood = findViewById(R.id.txt_mood);
        imgSex = findViewById(R.id.img_sex);
        imgPhoto = findViewById(R.id.img_photo);
        findViewById(R.id.img_photo).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.layout_more).setOnClickListener(this);

        // A missing extra yields 0, which is passed to the lookup and the request unchanged.
        userID = getIntent().getLongExtra(USER_ID, 0);

        UserBean user = UserManager.friend4friendNo(userID);
        if (user != null) {
            userInfo = user;
            isFriend = true;
            showUserInfo();
        } else {
            getUserInfo();
        }

    }

    @Override
    protected  int bindLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void afterUI() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_more:
                showMore(v);
                break;
        }
    }


    private void getUserInfo(){
        FGRequest.getUserInfoById(userID, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取用户信息失败，请检查网络");
            }

            @Override
            public void netSuccess(String responseString) {
                // The response is parsed on the callback's thread and only the view work is posted
                // to the UI thread; any code other than 200 shows the server's description as a
                // toast.
                final ResponseBean responseBean = ResponseBean.responseForString(responseString);
                if (responseBean.getRetCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userInfo = ResponseBean.objectInstance(responseBean.getData(),UserBean.class);
                            showUserInfo();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    });
                }
            }
        });
    }

    private void showUserInfo() {
        // A null nickname falls back to the fixed prefix plus the user number, so number 1024
        // shows as 友友1024.
        if(userInfo.getUsernickname() != null) {
            txtName.setText(userInfo.getUsernickname());
        }else {
            txtName.setText("友友"+userInfo.getUser_num());
        }
        txtNum.setText("友友号："+userInfo.getUser_num());
        // Mood appears only when it is non-null and non-empty; otherwise the view keeps whatever
        // visibility the layout gives it.
        if(userInfo.getMood() != null && !userInfo.getMood().equals("")) {
            txtMood.setVisibility(View.VISIBLE);
            txtMood.setText(userInfo.getMood());
        }
        String userphoto = userInfo.getUserphoto();
        if(userInfo.getUserphoto() != null) {
            String regex = "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";
            Pattern p = Pattern.compile(regex);
            Matcher matcher = p.matcher(userphoto);
            // relative paths are resolved against the image server
            if(!matcher.matches()){
                userphoto = FGStringBuilder.getFormat().append("http://photo.example/").append(userphoto).build();
            }
            // The default avatar covers both the loading and the failure state; ALL caches both
            // the original and the transformed image on disk.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(imgPhoto.getContext()).load(userphoto).apply(options).into(imgPhoto);
        }
        // Only the exact values 男 and 女 change the icon; any other value leaves the image from the
        // layout.
        if(userInfo.getUsersex() !=null) {
            if (userInfo.getUsersex().equals("男")) {
                imgSex.setImageResource(R.mipmap.stage_boy);
            } else if (userInfo.getUsersex().equals("女")) {
                imgSex.setImageResource(R.mipmap.stage_girl);
            }
        }
    }

    /**
     * Builds a new bottom sheet on each call, and the share entries get this activity as listener.
     * For non-friends the invite and delete rows and their divider views are hidden.
     */
    private void showMore(View v) {
        BottomSheetDialog dialog = new BottomSheetDialog(v.getContext());
        View contentView = View.inflate(v.getContext(),R.layout.dialog_user,null);

        contentView.findViewById(R.id.txt_share_wx).setOnClickListener(this);
        contentView.findViewById(R.id.txt_share_url).setOnClickListener(this);
        TextView txtInvite = contentView.findViewById(R.id.txt_invite);
        TextView txtDelete = contentView.findViewById(R.id.txt_delete);

        if (isFriend) {
            txtInvite.setOnClickListener(this);
            txtDelete.setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.view_invite).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_delete).setVisibility(View.GONE);
            txtInvite.setVisibility(View.GONE);
            txtDelete.setVisibility(View.GONE);
        }

        dialog.setContentView(contentView);
        dialog.show();
    }
}

/*
 * Shows the signed-in user's profile page: avatar, sex icon, name, user number, counts of friends,
 * groups and badges, and entry points to related screens. afterUI registers changeListener with
 * UserManager and calls initData. initData reads the cached UserBean, fills the header, builds the
 * share url and asks UserManager for groups, badges and friends, writing each counter on the UI
 * thread. Pull-to-refresh, info-change events and badge results all lead back to the same
 * UserManager data. onClick serves both the page's own views and the two share buttons in the
 * bottom sheet that showShare inflates.
 */
package com.cydenex.FGroup.Fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Activity.ActivitiesCenterActivity;
import com.cydenex.FGroup.Activity.BadgeDisplayActivity;
import com.cydenex.FGroup.Activity.EditInfoActivity;
import com.cydenex.FGroup.Activity.FriendsActivity;
import com.cydenex.FGroup.Activity.GroupsActivity;
import com.cydenex.FGroup.Activity.GuideActivity;
import com.cydenex.FGroup.Activity.MeetActivity;
import com.cydenex.FGroup.Activity.MessageActivity;
import com.cydenex.FGroup.Activity.QRCodeActivity;
import com.cydenex.FGroup.Activity.SettingActivity;
import com.cydenex.FGroup.Activity.TagActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.UserStoryActivity;
import com.cydenex.FGroup.Activity.WebActivity;
import com.cydenex.FGroup.Adapter.GuideListener;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.AESUtil;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.MiniProgramShareUtil;
import com.cydenex.FGroup.YoYoApp;

public class MeFragment extends FGBaseFragment implements View.OnClickListener {

    /**
     * Share link that initData builds from the user id encrypted with AESUtil. It stays null until
     * initData has seen a loaded user, and it keeps its last value after logout because the
     * logged-out branch does not reset it. Both share cases in onClick read it.
     */
    private String url;

    private ImageView imgPhoto;
    private ImageView imgSex;
    private TextView txtName;
    private TextView txtNum;
    private TextView txtNumFriends;
    private TextView txtNumGroups;
    private TextView txtNumBadges;
    private LinearLayout layoutNum;
    private SmartRefreshLayout layoutRefresh;

    /**
     * Snapshot of UserManager's info taken by the last initData call. onClick and the avatar click
     * listener read this field instead of asking UserManager again.
     */
    private UserBean myInfo;
    /**
     * Handles UserManager notifications. The my-info and logout keys both rerun initData through
     * runOnUiThread, because initData writes to views. Any other key is ignored.
     */
    private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener() {
        @Override
        public void change(UserManager.UserKey key) {
            if (key == UserManager.UserKey.USER_KEY_MY_INFO) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            } else if (key == UserManager.UserKey.USER_KEY_LOGOUT) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        }
    };

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void prepareUI(View view) {
        imgPhoto = view.findViewById(R.id.img_photo);
        imgSex = view.findViewById(R.id.img_sex);
        txtName = view.findViewById(R.id.txt_name);
        txtNum = view.findViewById(R.id.txt_num);
        txtNumFriends = view.findViewById(R.id.txt_num_friends);
        txtNumGroups = view.findViewById(R.id.txt_num_groups);
        txtNumBadges = view.findViewById(R.id.txt_num_badges);
        view.findViewById(R.id.img_edit).setOnClickListener(this);
        view.findViewById(R.id.img_share).setOnClickListener(this);

        layoutRefresh = view.findViewById(R.id.layout_refresh);
        // Pull-to-refresh reloads only the user info; the three counters are refreshed by the
        // initData call that the success path makes.
        layoutRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Refetches the user info, passing 3 as the retry argument. Only the success path
                // redraws; both paths call finishRefresh.
                UserManager.retryToGetUserInfo(3, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean result) {
                        // The callback can arrive after the fragment has detached, when
                        // getActivity() returns null. This guard stops the runOnUiThread call from
                        // throwing in that case.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                                layoutRefresh.finishRefresh();
                            }
                        });
                    }

                    @Override
                    public void operationFailed() {
                        if (getActivity() == null) return;
                        // On failure the spinner stops and the header keeps whatever the previous
                        // initData drew.
                        getActivity().runOnUiThread(() -> layoutRefresh.finishRefresh());
                    }
                });
            }
        });

        layoutNum = view.findViewById(R.id.layout_num);
        layoutNum.setOnClickListener(this);

        view.findViewById(R.id.layout_qrcode).setOnClickListener(this);
        view.findViewById(R.id.layout_story).setOnClickListener(this);
        view.findViewById(R.id.layout_setting).setOnClickListener(this);
        view.findViewById(R.id.layout_message).setOnClickListener(this);
        view.findViewById(R.id.layout_friends).setOnClickListener(this);
        view.findViewById(R.id.layout_groups).setOnClickListener(this);
        view.findViewById(R.id.layout_badges).setOnClickListener(this);
        view.findViewById(R.id.layout_tag).setOnClickListener(this);
        view.findViewById(R.id.layout_activity).setOnClickListener(this);
        view.findViewById(R.id.layout_guide).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The txt_share_* ids come from the bottom-sheet view
        // built in showShare, which registers this same listener.
        switch (v.getId()) {
            case R.id.img_edit: {
                v.getContext().startActivity(new Intent(getActivity(), EditInfoActivity.class));
            }
            break;
            case R.id.img_share: {
                showShare(v);
            }
            break;

            case R.id.layout_qrcode: {
                // The QR code, story and tag entries open only when UserManager holds user info.
                // Otherwise a short toast asks the user to log in first. The QR screen receives
                // the extra QR_CODE = 1.
                if (UserManager.sharedInfo().getMyInfo() != null) {
                    Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                    intent.putExtra("QR_CODE", 1);
                    startActivity(intent);
                } else {
                    showToastShortTime("请先登录");
                }
            }
            break;

            case R.id.layout_story: {
                if (UserManager.sharedInfo().getMyInfo() != null) {
                    Intent intent = new Intent(getActivity(), UserStoryActivity.class);
                    intent.putExtra("STORY_TITLE", "我的故事");
                    intent.putExtra("STORY_USER", myInfo.getUserid());
                    startActivity(intent);
                } else {
                    showToastShortTime("请先登录");
                }
            }
            break;

            case R.id.layout_setting: {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
            break;

            case R.id.layout_message: {
                startActivity(new Intent(getActivity(), MessageActivity.class));
            }
            break;

            case R.id.layout_friends: {
                startActivity(new Intent(getActivity(), FriendsActivity.class));
            }
            break;

            case R.id.layout_groups: {
                startActivity(new Intent(getActivity(), GroupsActivity.class));
            }
            break;

            // The badges row opens MeetActivity, not BadgeDisplayActivity.
            case R.id.layout_badges: {
                startActivity(new Intent(getActivity(), MeetActivity.class));
            }
            break;

            case R.id.layout_tag: {
                if (UserManager.sharedInfo().getMyInfo() != null) {
                    startActivity(new Intent(getActivity(), TagActivity.class));
                } else {
                    showToastShortTime("请先登录");
                }
            }
            break;

            case R.id.layout_activity: {
                startActivity(new Intent(getActivity(), ActivitiesCenterActivity.class));
            }
            break;
            // If the host activity implements GuideListener, it is asked to show its guide
            // overlay. GuideActivity is then started in either case.
            case R.id.layout_guide:{
                //显示引导视图
                if (getActivity() instanceof GuideListener){
                    ((GuideListener)getActivity()).showGuide();
                }
                //启动引导页
                Intent intent = new Intent(getActivity(),GuideActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.layout_num: {
                // Copies the user number to the clipboard as plain text. layout_num is visible
                // only after initData has seen a non-null user; the logged-out branch sets it to
                // GONE.
                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(String.valueOf(myInfo.getUser_num()));
                showToastShortTime("复制成功");
            }
            break;

            case R.id.txt_share_wx: {
                // Both share actions are gated on the session token rather than on myInfo.
                if (UserManager.sharedInfo().getToken() != null) {
                    if (YoYoApp.iwxapi.isWXAppInstalled()) {
                        // The share path embeds the user id and nickname. For example, userid 42
                        // with nickname "Ann" gives "user-info/index?share=1&userId=42&nick=Ann",
                        // and url is passed alongside it.
                        MiniProgramShareUtil.shareObj(url, "user-info/index?share=1&userId=" + myInfo.getUserid() + "&nick=" + myInfo.getUsernickname(), myInfo.getUsernickname(), getActivity());
                    } else {
                        showToastShortTime("您未安装微信客户端");
                    }
                } else {
                    showToastShortTime("请先登录");
                }
            }
            break;

            case R.id.txt_share_url: {
                if (UserManager.sharedInfo().getToken() != null) {
                    //>=Android 7.0 使用webview
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("WEB_KEY", "Share");
                        intent.putExtra("WEB_TITLE", "用户分享");
                        intent.putExtra("WEB_URL", url);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        intent.setType("text/plain");
                        startActivity(intent);

                    }
                } else {
                    showToastShortTime("请先登录");
                }
            }
            break;

            default: {
            }
            break;
        }
    }

    @Override
    protected void afterUI() {
        // Registers for info changes, then draws at once from the current cache instead of waiting
        // for the first notification.
        UserManager.sharedInfo().addListener(changeListener);
        initData();
    }

    /**
     * Redraws the header from UserManager's cached info and starts three fetches for the counters.
     * It runs on first display, on each my-info or logout notification and after a successful
     * pull-to-refresh, so each call starts the three fetches again.
     */
    private void initData() {
        myInfo = UserManager.sharedInfo().getMyInfo();
        if (myInfo != null) {

            // The avatar becomes clickable only when a photo exists; the click opens UserActivity
            // for myInfo's user id. The 55 is passed through to GlideUtil unchanged.
            if (myInfo.getUserphoto() != null) {
                GlideUtil.loadImage(myInfo.getUserphoto(), 55, imgPhoto, false);
                imgPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserActivity.class);
                        intent.putExtra("USER_ID", myInfo.getUserid());
                        startActivity(intent);
                    }
                });
            }

            // The sex icon is made visible for any non-null value, but an image is set only for
            // the two values tested here. Any other value leaves the icon's previous image in
            // place.
            if (myInfo.getUsersex() != null) {
                imgSex.setVisibility(View.VISIBLE);
                if (myInfo.getUsersex().equals("男")) {
                    imgSex.setImageResource(R.mipmap.stage_boy);
                } else if (myInfo.getUsersex().equals("女")) {
                    imgSex.setImageResource(R.mipmap.stage_girl);
                }
            }

            // Without a nickname the name falls back to the prefix plus the user number; user_num
            // 1001 shows "友友1001".
            if (myInfo.getUsernickname() == null) {
                txtName.setText("友友" + myInfo.getUser_num());
            } else if (myInfo.getUsernickname() != null) {
                txtName.setText(myInfo.getUsernickname());
            }
            layoutNum.setVisibility(View.VISIBLE);
            txtNum.setText("友友号：" + myInfo.getUser_num());

            // The userNo query value is the user id as a string, encrypted by AESUtil.
            url = "https://share.example/html/shared-user.html?userNo=" + AESUtil.encrypt(String.valueOf(myInfo.getUserid()), "PLACEHOLDER_KEY_");

        } else {
            // Logged-out state: default avatar, no sex icon, a login prompt in place of the name,
            // and the number row hidden. The counters keep their last values.
            imgPhoto.setImageDrawable(getResources().getDrawable(R.mipmap.default_avatar));
            // no user to open once logged out
            imgPhoto.setOnClickListener(null);
            imgSex.setVisibility(View.GONE);
            txtName.setText("请登录");
            layoutNum.setVisibility(View.GONE);
        }

        // Each count is fetched with 3 as the retry argument. An empty operationFailed leaves the
        // counter at its previous text.
        UserManager.retryToGetGroups(3, new UserManager.UserInfoCompletion() {
            @Override
            public void operationSucceed(boolean result) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null groups list is shown as "0", not left blank.
                        if (UserManager.sharedInfo().getGroups() != null) {
                            txtNumGroups.setText(String.valueOf(UserManager.sharedInfo().getGroups().size()));
                        } else {
                            txtNumGroups.setText("0");
                        }
                    }
                });
            }

            @Override
            public void operationFailed() {

            }
        });

        UserManager.retryToGetBadges(3, new UserManager.UserInfoCompletion() {
            @Override
            public void operationSucceed(boolean result) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The badge counter comes from myInfo's pet_num, not from a badge list. It
                        // is written only while user info is cached, and a null pet_num shows "0".
                        if (UserManager.sharedInfo().getMyInfo() != null) {
                            if (UserManager.sharedInfo().getMyInfo().getPet_num() != null) {
                                txtNumBadges.setText(String.valueOf(UserManager.sharedInfo().getMyInfo().getPet_num()));
                            } else {
                                txtNumBadges.setText("0");
                            }
                        }
                    }
                });
            }

            @Override
            public void operationFailed() {

            }
        });

        UserManager.retryToGetFriends(3, new UserManager.UserInfoCompletion() {
            @Override
            public void operationSucceed(boolean result) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null friends list is shown as "0", the same way as groups.
                        if (UserManager.sharedInfo().getFriends() != null) {
                            txtNumFriends.setText(String.valueOf(UserManager.sharedInfo().getFriends().size()));
                        } else {
                            txtNumFriends.setText("0");
                        }
                    }
                });
            }

            @Override
            public void operationFailed() {

            }
        });

    }

    /**
     * Builds a new bottom sheet on each call. Its two buttons send clicks back to onClick through
     * this fragment. Neither share handler dismisses the dialog.
     */
    private void showShare(View v) {
        BottomSheetDialog dialog = new BottomSheetDialog(v.getContext());
        View view = View.inflate(v.getContext(), R.layout.dialog_self, null);
        view.findViewById(R.id.txt_share_wx).setOnClickListener(this);
        view.findViewById(R.id.txt_share_url).setOnClickListener(this);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When BadgeDisplayActivity returns RESULT_OK with its request code, badges are fetched
        // again. The completion is null, so this fetch does not write txtNumBadges itself.
        if (resultCode == Activity.RESULT_OK && requestCode == BadgeDisplayActivity.BADGE_DISPLAY_CODE) {
            UserManager.retryToGetBadges(3, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in afterUI so that UserManager stops calling into a
        // destroyed fragment whose getActivity() may be null.
        UserManager.sharedInfo().removeListener(changeListener);
    }
}

/*
 * Shows the current user's profile page and lets the user edit sex, birthday and area in place.
 * prepareUI binds the views, routes row clicks to onClick and builds the three pickers. afterUI
 * registers changeListener with UserManager, attaches the badge grid and calls preview, which
 * fills every field and rebuilds the share popup. Each picker callback writes the new value into
 * the cached UserBean, shows it at once, sends it with UserManager.updateMyInfo and puts the old
 * label back if the update fails. onActivityResult redraws the badges when the badge screen
 * returns OK.
 */
package com.cydenex.FGroup.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydenex.FGroup.Activity.BadgeDisplayActivity;
import com.cydenex.FGroup.Activity.GroupStoryActivity;
import com.cydenex.FGroup.Activity.QRCodeActivity;
import com.cydenex.FGroup.Activity.SettingActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Activity.UserStoryActivity;
import com.cydenex.FGroup.Activity.WebActivity;
import com.cydenex.FGroup.Adapter.BadgeGridAdapter;
import com.cydenex.FGroup.Bean.AreaBean;
import com.cydenex.FGroup.Bean.BadgeBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.AreaManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.AESUtil;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.MiniProgramShareUtil;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.YoYoApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick serves both the page rows and the views of the
 * share popup built in previewShare.
 */
public class SelfFragment extends FGBaseFragment implements View.OnClickListener {

    private TextView textNickname;
    private TextView textNumber;
    private TextView textMood;
    private TextView textSex;
    private TextView textArea;
    private TextView textBirthday;
    private ImageView imgPhoto;
    private GridView gridBadge;
    private LinearLayout layoutRecent;
    private ImageView imgCrown;
    OptionsPickerView areaPicker;
    private OptionsPickerView sexPicker;
    private TimePickerView timePicker;
    /**
     * A new instance is stored on every preview call, and onClick dismisses and shows whichever
     * instance is current.
     */
    private PopupWindow popupWindow;

    private BadgeGridAdapter badgeGridAdapter;
    /**
     * The picked entry's text is stored as the user's sex. preview shows that text unchanged, and
     * initSexPicker finds the preselected entry by equals against these strings.
     */
    private String[] sexShowList = new String[]{"男", "女"};
    /**
     * provinces and cities are parallel lists filled by initAreaPicker. cities.get(i) holds the
     * city list of provinces.get(i), or an empty list, so both lists keep the same size for the
     * picker's two linked columns.
     */
    private List<AreaBean> provinces = null;
    private List<List<AreaBean>> cities = null;
    /**
     * Set to true after any profile edit succeeds. From then on, USER_KEY_MY_INFO changes no
     * longer redraw the page, so the value just edited stays on screen. Logout still redraws and
     * sets it back to false, so the next user's info is drawn.
     */
    private boolean infoEdited = false;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_self_info;
    }

    /**
     * The pickers are built here, before afterUI runs. initSexPicker therefore preselects from
     * whatever user info is cached at this moment.
     */
    @Override
    protected void prepareUI(View view) {
        textNickname = view.findViewById(R.id.text_nickname);
        textNumber = view.findViewById(R.id.text_number);
        textMood = view.findViewById(R.id.text_mood);
        textSex = view.findViewById(R.id.text_sex);
        textArea = view.findViewById(R.id.text_area);
        textBirthday = view.findViewById(R.id.text_birthday);

        imgPhoto = view.findViewById(R.id.img_photo);
        gridBadge = view.findViewById(R.id.grid_badge);
        layoutRecent = view.findViewById(R.id.layout_recent);
        imgCrown = view.findViewById(R.id.img_crown);

        view.findViewById(R.id.layout_qr_code).setOnClickListener(this);
        view.findViewById(R.id.layout_sex).setOnClickListener(this);
        view.findViewById(R.id.layout_area).setOnClickListener(this);
        view.findViewById(R.id.layout_birthday).setOnClickListener(this);
        view.findViewById(R.id.layout_badge).setOnClickListener(this);
        view.findViewById(R.id.layout_setting).setOnClickListener(this);
        view.findViewById(R.id.layout_login).setOnClickListener(this);
        view.findViewById(R.id.layout_story).setOnClickListener(this);
        view.findViewById(R.id.layout_share).setOnClickListener(this);

        initSexPicker();
        initTimePicker();
        initAreaPicker();
    }

    /**
     * The adapter must exist before preview runs, because previewBadges calls
     * badgeGridAdapter.refresh. The listener is registered first so that later info changes redraw
     * the page. onDestroy removes it.
     */
    @Override
    protected void afterUI() {
        UserManager.sharedInfo().addListener(changeListener);

        badgeGridAdapter = new BadgeGridAdapter(getActivity(), new BadgeGridAdapter.groupDetailListener() {
            @Override
            public void willPreviewGroup(Long groupId) {
                Intent intent = new Intent(getActivity(), GroupStoryActivity.class);
                // The group id is passed as a string extra, and a null groupId becomes the text
                // "null".
                intent.putExtra("GROUP_ID", String.valueOf(groupId));
                startActivity(intent);
            }
        });
        gridBadge.setAdapter(badgeGridAdapter);

        preview();
    }

    @Override
    public void onDestroy() {
        // Pairs with addListener in afterUI, so UserManager stops calling this fragment once it is
        // destroyed.
        UserManager.sharedInfo().removeListener(changeListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // With a token and cached info, the profile, setting, share and popup ids are handled
        // here. The login row responds only in the else branch, when either is missing.
        if (UserManager.sharedInfo().getToken() != null && UserManager.sharedInfo().getMyInfo() != null) {
            final UserBean info = UserManager.sharedInfo().getMyInfo();
            // Built on every signed-in click, even for ids that never use it. The user id,
            // encrypted with AESUtil, becomes the userNo query value.
            final String shareURL = "https://app.example/html/shared-user.html?" + "userNo=" + AESUtil.encrypt(String.valueOf(info.getUserid()), "AES_KEY_16_BYTES");

            switch (v.getId()) {
                case R.id.layout_qr_code:
                    startActivity(new Intent(getActivity(), QRCodeActivity.class));
                    break;
                case R.id.layout_setting:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.id.layout_sex:
                    sexPicker.show();
                    break;
                case R.id.layout_area:
                    areaPicker.show();
                    break;
                case R.id.layout_birthday:
                    timePicker.show();
                    break;
                case R.id.layout_badge:
                    // The result is handled in onActivityResult, which redraws the badges on
                    // RESULT_OK.
                    startActivityForResult(new Intent(getActivity(), BadgeDisplayActivity.class), BadgeDisplayActivity.BADGE_DISPLAY_CODE);
                    break;
                case R.id.layout_story:
                    Intent userStory = new Intent(getActivity(), UserStoryActivity.class);
                    userStory.putExtra("STORY_TITLE", "我的故事");
                    userStory.putExtra("STORY_USER", info.getUserid());
                    startActivity(userStory);
                    break;
                case R.id.layout_share:
                    // Any open popup is dismissed, then shown again below the view found as
                    // layout_nav_bar inside the clicked view.
                    popupWindow.dismiss();
                    View mParentView = v.findViewById(R.id.layout_nav_bar);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        popupWindow.showAsDropDown(mParentView);
                    } else {
                        // Below API 24 the popup is moved up from the anchor by 40 dp, converted
                        // to pixels by UnitChanger.dp2px.
                        int y = UnitChanger.dp2px(40);
                        popupWindow.showAsDropDown(mParentView, 0, -y);
                    }
                    break;
                case R.id.text_wxShare:
                    popupWindow.dismiss();
                    // If YoYoApp.iwxapi reports the client as missing, only a toast is shown and
                    // no share starts.
                    if (!YoYoApp.iwxapi.isWXAppInstalled()) {
                        showToastShortTime("您未安装微信客户端");
                        return;
                    }
                    // The path carries share=1, the user id and the nickname as query values. For
                    // user id 7 and nickname Ann it reads
                    // user-info/index?share=1&userId=7&nick=Ann.
                    String path = "user-info/index?share=1&userId=" + info.getUserid() + "&nick=" + info.getUsernickname();
                    MiniProgramShareUtil.shareObj(shareURL, path, info.getUsernickname(), getActivity());
                    break;
                case R.id.text_share:
                    popupWindow.dismiss();
                    // From API 24 the share URL opens in WebActivity with the key Share. Older
                    // versions send the URL as plain text through an ACTION_SEND intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent web = new Intent(getActivity(), WebActivity.class);
                        web.putExtra("WEB_KEY", "Share");
                        web.putExtra("WEB_TITLE", "用户分享");
                        web.putExtra("WEB_URL", shareURL);
                        startActivity(web);
                    } else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                    }
                    break;
                // The cancel text and the background view both only close the popup.
                case R.id.tv_cancel:
                    popupWindow.dismiss();
                    break;
                case R.id.view_bg:
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }

        } else {
            // Here the profile, badge, story and share rows do nothing, while settings stays
            // reachable in both branches.
            switch (v.getId()) {
                case R.id.layout_setting:
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                case R.id.layout_login:
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                    break;

                default:

                    break;
            }
        }
    }

    private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener() {
        // MY_INFO changes are ignored once infoEdited is set, and any other key besides LOGOUT is
        // ignored. Each redraw is posted with runOnUiThread because preview touches views. For
        // example, a successful sex edit sets infoEdited, so a later MY_INFO change skips preview
        // until a LOGOUT resets the flag and redraws.
        @Override
        public void change(UserManager.UserKey key) {
            if (!infoEdited && key == UserManager.UserKey.USER_KEY_MY_INFO) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preview();

                    }
                });
            } else if (key == UserManager.UserKey.USER_KEY_LOGOUT) {
                infoEdited = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preview();

                    }
                });
            }
        }
    };

    /**
     * Reads the cached UserBean once and fills each field, using fixed placeholder texts for empty
     * values. With no info cached, the fields go back to the signed-out texts. Both branches end
     * by refreshing badges, recent photos and the share popup.
     */
    private void preview() {
        UserBean myInfo = UserManager.sharedInfo().getMyInfo();

        if (myInfo != null) {
            // A null photo leaves the previous image in place instead of clearing it.
            if (myInfo.getUserphoto() != null) {
                GlideUtil.loadImage(myInfo.getUserphoto(), 50, imgPhoto, false);
            }
            if (myInfo.getUsernickname() != null && !myInfo.getUsernickname().equals("")) {
                textNickname.setText(myInfo.getUsernickname());
            } else {
                // With no nickname, the user number follows a fixed prefix. For user number 1024,
                // the label is that prefix followed by 1024.
                textNickname.setText("友友" + myInfo.getUser_num());
            }
            textNumber.setText("友友号：" + myInfo.getUser_num());
            if (myInfo.getMood() != null && !myInfo.getMood().equals("")) {
                textMood.setText(myInfo.getMood());
            } else {
                textMood.setText("这家伙太懒了~");
            }
            if (myInfo.getUsersex() != null && !myInfo.getUsersex().equals("")) {
                textSex.setText(myInfo.getUsersex());
            } else {
                textSex.setText("请设置性别");
            }
            if (myInfo.getUserbirthday() != null && !myInfo.getUserbirthday().equals("")) {
                // A 10-character value is taken as yyyy-MM-dd and shown as is. A 19-character
                // value is parsed as yyyy-MM-dd HH:mm:ss and reformatted to its date part only.
                // Any other length, or a failed parse, leaves the earlier text on screen.
                if (myInfo.getUserbirthday().length() == 10) {
                    textBirthday.setText(myInfo.getUserbirthday());
                } else if (myInfo.getUserbirthday().length() == 19) {
                    SimpleDateFormat cSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = cSimpleDateFormat.parse(myInfo.getUserbirthday());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String dateStr = sdf.format(date);
                        textBirthday.setText(dateStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                textBirthday.setText("请设置生日");
            }

            if (myInfo.getUserarea() != null && !myInfo.getUserarea().equals("")) {
                // The stored area code is turned into a display name by AreaManager.SearchArea.
                textArea.setText(AreaManager.SearchArea(myInfo.getUserarea()));
            } else {
                textArea.setText("请设置地区");
            }

            // The crown shows only for level 10 and above. INVISIBLE keeps its space in the
            // layout, so the row does not shift.
            if (myInfo.getUserlevel() < 10) {
                imgCrown.setVisibility(View.INVISIBLE);
            } else {
                imgCrown.setVisibility(View.VISIBLE);
            }

        } else {
            // Signed-out reset. The crown's visibility is left as the last signed-in draw set it.
            imgPhoto.setImageDrawable(null);
            textNickname.setText("未登录");
            textMood.setText("点击登录");
            textNumber.setText("");
            textSex.setText("请设置性别");
            textBirthday.setText("请设置生日");
            textArea.setText("请设置地区");
        }

        previewBadges();
        previewRecent();
        previewShare();
    }

    /**
     * Draws one square thumbnail per recent photo name, each loaded from a fixed image host with
     * the name appended. With no photos the row is simply emptied.
     */
    private void previewRecent() {
        List<String> photo = UserManager.sharedInfo().getRecentPhoto();
        if (photo != null && photo.size() > 0) {
            // The side length is the screen width minus 130 dp of fixed spacing, divided by six.
            // If dp2px(130) returned 390 on a 1080 px screen, each side would be (1080 - 390) / 6
            // = 115 px.
            int wh = (YoYoApp.screenWidth() - UnitChanger.dp2px(50 + 40 + 40)) / 6;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
            params.gravity = Gravity.CENTER;
            params.leftMargin = UnitChanger.dp2px(10);

            // One options object serves every thumbnail: the default avatar while loading and on
            // error, centre crop, and disk caching of all data.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // The thumbnails of an earlier call are removed, then each image is inserted at index i.
            layoutRecent.removeAllViews();
            for (int i = 0; i < photo.size(); i++) {
                ImageView imageView = new ImageView(getActivity());
                // The same params object is shared by every thumbnail, so all get the same size,
                // centring and 10 dp left margin.
                layoutRecent.addView(imageView, i, params);
                // Glide.with(this fragment) ties each load to the fragment's lifecycle.
                Glide.with(SelfFragment.this).load("http://img.app.example/" + photo.get(i)).apply(options).into(imageView);
            }
        } else {
            layoutRecent.removeAllViews();
        }
    }

    /**
     * Signed out, or with no badges, the grid is refreshed with null. Otherwise only badges with
     * badgedisplay equal to 1 are passed, so a user whose badges are all hidden gets an empty list
     * rather than null.
     */
    private void previewBadges() {
        if (UserManager.sharedInfo().getToken() == null) {
            badgeGridAdapter.refresh(null);
        } else {
            if (UserManager.sharedInfo().getBadges() != null && UserManager.sharedInfo().getBadges().size() > 0) {
                List<BadgeBean> previewList = new ArrayList<BadgeBean>();
                for (BadgeBean badge : UserManager.sharedInfo().getBadges()) {
                    if (badge.getBadgedisplay() == 1) {
                        previewList.add(badge);
                    }
                }
                badgeGridAdapter.refresh(previewList);
            } else {
                badgeGridAdapter.refresh(null);
            }
        }
    }

    private void previewShare() {
        // A fresh popup is inflated from dialog_self each time preview runs. All four of its
        // clickable views route to onClick, and it is sized to the full screen width and height.
        View contentView = View.inflate(getActivity(), R.layout.dialog_self, null);
        contentView.findViewById(R.id.text_share).setOnClickListener(this);
        contentView.findViewById(R.id.text_wxShare).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.view_bg).setOnClickListener(this);
        popupWindow = new PopupWindow(contentView, YoYoApp.screenWidth(), YoYoApp.screenHeight());
        popupWindow.setAnimationStyle(R.style.media_type_popup_animation);
        popupWindow.setOutsideTouchable(true);
    }

    private void initSexPicker() {
        // The user info read when the picker is built only preselects its sex. The callback edits
        // the info of the user signed in when a sex is picked.
        final UserBean info = UserManager.sharedInfo().getMyInfo();
        sexPicker = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The callback reads the info and token again at pick time. It does nothing when
                // signed out, when no info is cached or when the choice list is empty.
                final UserBean info = UserManager.sharedInfo().getMyInfo();
                if (UserManager.sharedInfo().getToken() == null) return;
                if (info == null) return;
                if (sexShowList == null || sexShowList.length <= 0) return;
                // An index past the list is clamped to the last entry. For example, options1 of 2
                // with two entries becomes 1.
                if (options1 >= sexShowList.length) options1 = sexShowList.length - 1;
                // The old value is kept so a failed update can restore the label.
                final String originalSex = info.getUsersex();
                textSex.setText(sexShowList[options1]);
                info.setUsersex(sexShowList[options1]);
                // The label changes before the request is sent. Success sets infoEdited. A false
                // result or a failure shows a toast and restores the label on the UI thread, and
                // both are skipped when getActivity is null.
                UserManager.updateMyInfo(3, info, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean success) {
                        if (success) {
                            infoEdited = true;
                        } else {
                            if (getActivity() == null) return;
                            showToastShortTime("编辑失败");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textSex.setText(originalSex);
                                }
                            });
                        }
                    }

                    @Override
                    public void operationFailed() {
                        if (getActivity() == null) return;
                        showToastShortTime("编辑失败");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textSex.setText(originalSex);
                            }
                        });
                    }
                });

            }
        }).build();

        // Preselects the entry equal to the cached sex. If nothing matches, the picker keeps its
        // default selection.
        sexPicker.setPicker(Arrays.asList(sexShowList));
        if (info != null) {
            for (int i = 0; i < sexShowList.length; i++) {
                if (sexShowList[i].equals(info.getUsersex())) {
                    sexPicker.setSelectOptions(i);
                    break;
                }
            }
        }
    }

    private void initTimePicker() {
        // A date-only picker shown as a dialog. A pick is written as yyyy-MM-dd, which is the
        // 10-character form that preview displays unchanged.
        timePicker = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                final UserBean info = UserManager.sharedInfo().getMyInfo();
                if (UserManager.sharedInfo().getToken() == null) return;
                if (info == null) return;

                final String originalBirthday = info.getUserbirthday();
                String showBirthday = TimeFormatter.date2String(date, "yyyy-MM-dd");
                textBirthday.setText(showBirthday);
                info.setUserbirthday(showBirthday);
                // Same optimistic update as the sex picker: the label is set first, success sets
                // infoEdited, and failure restores originalBirthday on the UI thread.
                UserManager.updateMyInfo(3, info, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean success) {
                        if (success) {
                            infoEdited = true;
                        } else {
                            if (getActivity() == null) return;
                            showToastShortTime("编辑失败");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textBirthday.setText(originalBirthday);
                                }
                            });
                        }
                    }

                    @Override
                    public void operationFailed() {
                        if (getActivity() == null) return;
                        showToastShortTime("编辑失败");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textBirthday.setText(originalBirthday);
                            }
                        });
                    }
                });
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .build();
        // With isDialog(true) the picker owns a Dialog. Its container is stretched to full width
        // at the bottom, and the window slides in from the bottom.
        Dialog mDialog = timePicker.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
    }

    /**
     * Copies AreaManager.AREA_DATA into the two picker lists once, when the UI is prepared. Null
     * or empty area data gives an empty picker.
     */
    private void initAreaPicker() {

        provinces = new ArrayList<>();
        cities = new ArrayList<>();

        if (AreaManager.AREA_DATA != null && AreaManager.AREA_DATA.size() > 0) {
            for (AreaBean oneArea : AreaManager.AREA_DATA) {
                provinces.add(oneArea);
                if (oneArea.getCityList() != null && oneArea.getCityList().size() > 0) {
                    cities.add(oneArea.getCityList());
                } else {
                    cities.add(new ArrayList<AreaBean>());
                }
            }
        }

        areaPicker = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                final UserBean info = UserManager.sharedInfo().getMyInfo();
                // The bounds checks keep an out-of-range province or city index from throwing.
                // When no matching city exists, only the province is used.
                if (provinces != null && provinces.size() > options1) {
                    AreaBean prov = provinces.get(options1);
                    List<AreaBean> city = prov.getCityList();

                    String provCode = prov.getArea_code();
                    String provName = prov.getPickerViewText();
                    String cityCode = null;
                    String cityName = null;

                    if (city != null && city.size() > 0 && city.size() > options2) {
                        cityCode = city.get(options2).getArea_code();
                        cityName = city.get(options2).getName();
                    }

                    // The labels are resolved before these checks, but nothing changes when signed
                    // out or when no info is cached.
                    if (UserManager.sharedInfo().getToken() == null) return;
                    if (info == null) return;

                    // The current label is saved before it changes, so a failure restores exactly
                    // what was shown.
                    final String areaString = textArea.getText().toString();

                    // The city code is stored when a city was picked, otherwise the province code.
                    // The label joins both names with no separator, so province A with city B
                    // shows AB.
                    info.setUserarea(cityCode != null ? cityCode : provCode);
                    String showArea = provName + (cityName == null ? "" : cityName);
                    textArea.setText(showArea);

                    // Success sets infoEdited, while a false result or failure shows a toast and
                    // restores the saved label on the UI thread.
                    UserManager.updateMyInfo(3, info, new UserManager.UserInfoCompletion() {
                        @Override
                        public void operationSucceed(boolean success) {
                            if (success) {
                                infoEdited = true;
                            } else {
                                if (getActivity() == null) return;
                                showToastShortTime("编辑失败");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textArea.setText(areaString);
                                    }
                                });
                            }
                        }

                        @Override
                        public void operationFailed() {
                            if (getActivity() == null) return;
                            showToastShortTime("编辑失败");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textArea.setText(areaString);
                                }
                            });
                        }
                    });
                }
            }
        })
                .setTitleText("城市选择")//标题
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项的颜色
                .setContentTextSize(18)//设置滚轮文字大小
                .build();

        // 省、市两级联动
        areaPicker.setPicker(provinces, cities);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BadgeDisplayActivity.BADGE_DISPLAY_CODE) {
                previewBadges();
            }
        }
    }

}

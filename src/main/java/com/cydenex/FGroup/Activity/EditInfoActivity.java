/*
 * Lets the signed-in user view and edit their profile: nickname, mood, avatar, sex, birthday and
 * area. prepareUI wires the rows and builds three pickers, and afterUI fills the labels from the
 * shared UserBean held by UserManager. Each edit captures the old label and writes the new value
 * into the shared bean. It then calls UserManager.updateMyInfo, and on a false result or a failure
 * it shows a toast and restores the label. Nickname and mood go through InputActivity with request
 * codes 0 and 1; the avatar goes through a storage permission check, PhotoPicker, an OSS upload on
 * a background thread, then the profile update.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cydenex.FGroup.Bean.AreaBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.AreaManager;
import com.cydenex.FGroup.Manager.OssManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.Md5Util;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Profile editing screen; the click listener serves every row, and the EasyPermissions callbacks
 * handle the storage request made before picking an avatar.
 */
public class EditInfoActivity extends FGBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks{
    /**
     * Request code for the storage permission request; onPermissionsGranted and
     * onPermissionsDenied act only when it matches.
     */
    private static final int READ_PERMISSION_CODE = 311;

    private TextView textNickname;
    private TextView textMood;
    private ImageView avatarIv;
    private TextView textSex;
    private TextView textArea;
    private TextView textBirthday;
    private OptionsPickerView sexPicker;
    private TimePickerView timePicker;
    OptionsPickerView areaPicker;
    /**
     * Options shown by sexPicker; the chosen entry's text itself is stored as the user's sex, and
     * initSexPicker preselects the entry equal to the stored value.
     */
    private String[] sexShowList = new String[]{"男", "女"};
    /**
     * Parallel lists for the two-level area picker: cities.get(i) holds the cities of
     * provinces.get(i); initAreaPicker fills both.
     */
    private List<AreaBean> provinces = null;
    private List<List<AreaBean>> cities = null;
    /**
     * Set to true after a sex, birthday or area update succeeds.
     */
    private boolean networkGet = false;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void prepareUI() {
        // Back item on the left of the navigation bar closes this screen.
        NavigationItem item = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20).setText("个人信息", 0).singleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditInfoActivity.this.finish();
            }
        }).build();
        NavigationBar.Builder(this).addLeftItem(item).setText("编辑信息").setBackground(R.color.colorBlueTheme);

        textNickname = findViewById(R.id.text_nickname);
        textMood = findViewById(R.id.text_mood);
        avatarIv = findViewById(R.id.iv_avatar);

        findViewById(R.id.layout_avatar).setOnClickListener(this);
        findViewById(R.id.layout_nickname).setOnClickListener(this);
        findViewById(R.id.layout_mood).setOnClickListener(this);
        findViewById(R.id.layout_sex).setOnClickListener(this);
        findViewById(R.id.layout_area).setOnClickListener(this);
        findViewById(R.id.layout_birthday).setOnClickListener(this);

        textSex = findViewById(R.id.text_sex);
        textArea = findViewById(R.id.text_area);
        textBirthday = findViewById(R.id.text_birthday);

        // Each picker captures the UserBean present at this moment; if none is loaded yet,
        // selections in that picker return without saving.
        initSexPicker();
        initTimePicker();
        initAreaPicker();
    }

    @Override
    protected void afterUI() {
        // Fills each label from the shared UserBean, with a placeholder prompt when a field is
        // null or empty; nothing is filled while no user info is loaded.
        UserBean myInfo = UserManager.sharedInfo().getMyInfo();
        if (myInfo == null){
            return;
        }

        // 昵称
        if (myInfo.getUsernickname() == null || myInfo.getUsernickname().equals("")){
            // Without a nickname the label shows a prefix plus the user number, e.g. user number
            // 1024 yields "友友1024".
            textNickname.setText("友友" + myInfo.getUser_num());
        }else {
            textNickname.setText(myInfo.getUsernickname());
        }

        // 签名
        if (myInfo.getMood() == null || myInfo.getMood().equals("")){
            textMood.setText("说说现在的心情吧~");
        }else {
            textMood.setText(myInfo.getMood());
        }


        // 性别
        if (myInfo.getUsersex() == null || myInfo.getUsersex().equals("")){
            textSex.setText("请设置性别");
        }else {
            textSex.setText(myInfo.getUsersex());
        }

        // 生日
        if (myInfo.getUserbirthday() == null || myInfo.getUserbirthday().equals("")){
            textBirthday.setText("请设置生日");
        }else {
            switch (myInfo.getUserbirthday().length()){
                case 10:
                    textBirthday.setText(myInfo.getUserbirthday());
                case 19:
                    // 转成yyyy-MM-dd
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A 19-character value in "yyyy-MM-dd HH:mm:ss" form is shown as its date
                    // alone, e.g. a stored date with time 08:30:00 loses the time part; if parsing
                    // throws, the stack trace is printed and this step sets no text.
                    Date birth = null;
                    try {
                        birth = df.parse(myInfo.getUserbirthday());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String result = sdf.format(birth);
                        textBirthday.setText(result);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
            }
        }

        // 地区
        if (myInfo.getUserarea() == null || myInfo.getUserarea().equals("")){
            textArea.setText("请设置地区");
        }else {
            // The stored area is a code; AreaManager.SearchArea gives the text shown.
            textArea.setText(AreaManager.SearchArea(myInfo.getUserarea()));
        }

        // 头像
        if (myInfo.getUserphoto() != null){
            // The avatar is loaded through GlideUtil only when a photo value exists; otherwise the
            // view is left as the layout set it.
            GlideUtil.loadImage(myInfo.getUserphoto(), 50, avatarIv, false);
        }

    }

    @Override
    public void onClick(View v) {
        // Every row is ignored while no user info is loaded, so no picker or editor opens without
        // a bean to write into.
        UserBean myInfo = UserManager.sharedInfo().getMyInfo();
        if (myInfo == null){
            return;
        }
        Intent intent;
        switch (v.getId()){
            case R.id.layout_area:
                areaPicker.show();
                break;
            case R.id.layout_avatar:
                // Both read and write storage must be granted before the photo picker opens;
                // otherwise a request goes out with READ_PERMISSION_CODE and its outcome comes
                // back through onRequestPermissionsResult.
                String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtil.checkPermission(this, permission)){
                    this.openPhoto();
                }else {
                    PermissionUtil.requestPermission(this, "获取权限进行选取图片", READ_PERMISSION_CODE, permission);
                }
                break;
            case R.id.layout_birthday:
                timePicker.show();
                break;
            case R.id.layout_mood:
                // Mood and nickname are edited in InputActivity, which gets the current value
                // (empty string when null), a hint, a title and a maximum under the INPUT_* keys;
                // request code 1 here and 0 for the nickname pick the branch in onActivityResult.
                intent = new Intent(this, InputActivity.class);
                intent.putExtra("INPUT_INIT_KEY", myInfo.getMood() == null ? "" : myInfo.getMood());
                intent.putExtra("INPUT_HINT_KEY", "输入签名");
                intent.putExtra("INPUT_TITLE_KEY", "设置签名");
                intent.putExtra("INPUT_MAX_KEY", 80);
                startActivityForResult(intent, 1);
                break;
            case R.id.layout_nickname:
                intent = new Intent(this, InputActivity.class);
                intent.putExtra("INPUT_INIT_KEY", myInfo.getUsernickname() == null ? "" : myInfo.getUsernickname());
                intent.putExtra("INPUT_HINT_KEY", "输入昵称");
                intent.putExtra("INPUT_TITLE_KEY", "设置昵称");
                intent.putExtra("INPUT_MAX_KEY", 16);
                startActivityForResult(intent, 0);
                break;
            case R.id.layout_sex:
                sexPicker.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three result paths: 0 saves the nickname, 1 saves the mood, PhotoPicker.REQUEST_CODE
        // starts the avatar upload; for the two text edits, results other than RESULT_OK are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0){ // 修改昵称 0
            if (resultCode == RESULT_OK){
                // The edited text comes back under INPUT_RESULT_KEY.
                final String usernickname = data.getStringExtra("INPUT_RESULT_KEY");
                UserManager manager = UserManager.sharedInfo();
                // Without a token or loaded user nothing is sent and the label keeps its old text.
                if (manager.getToken() == null){
                    return;
                }else if (manager.getMyInfo() == null){
                    return;
                }
                UserBean userBean = manager.getMyInfo();
                // The old nickname is kept so the label can be put back if the server rejects the
                // change or the call fails; the shared bean itself is changed before the request.
                final String originalNickname = userBean.getUsernickname();

                userBean.setUsernickname(usernickname);
                UserManager.updateMyInfo(3, userBean, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        if (succeed){
                            EditInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The nickname label changes only after the server reports
                                    // success, while the mood label below changes before the
                                    // request.
                                    EditInfoActivity.this.textNickname.setText(usernickname);
                                }
                            });
                        }else {
                            EditInfoActivity.this.showToastShortTime("编辑失败");
                            EditInfoActivity.this.runOnUiThread(() -> EditInfoActivity.this.textNickname.setText(originalNickname));
                        }
                    }

                    @Override
                    public void operationFailed() {
                        EditInfoActivity.this.showToastShortTime("编辑失败");
                        EditInfoActivity.this.runOnUiThread(() -> EditInfoActivity.this.textNickname.setText(originalNickname));
                    }
                });
            }
        }else if (requestCode == 1){ // 修改签名 1
            if (resultCode == RESULT_OK){
                final String usermood = data.getStringExtra("INPUT_RESULT_KEY");
                // The mood label is set before the token and user checks, so it shows the new text
                // even when nothing is sent.
                this.textMood.setText(usermood);

                UserManager manager = UserManager.sharedInfo();
                if (manager.getToken() == null){
                    return;
                }else if (manager.getMyInfo() == null){
                    return;
                }
                UserBean userBean = manager.getMyInfo();
                final String usermoodOrigin = userBean.getMood();
                userBean.setMood(usermood);
                UserManager.updateMyInfo(3, userBean, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        if (succeed){
                            // A saved mood closes this screen; a rejected or failed one restores
                            // the previous text.
                            EditInfoActivity.this.finish();
                        }else {
                            EditInfoActivity.this.showToastShortTime("编辑失败");
                            EditInfoActivity.this.runOnUiThread(() -> EditInfoActivity.this.textMood.setText(usermoodOrigin));
                        }
                    }

                    @Override
                    public void operationFailed() {
                        EditInfoActivity.this.showToastShortTime("编辑失败");
                        EditInfoActivity.this.runOnUiThread(() -> EditInfoActivity.this.textMood.setText(usermoodOrigin));
                    }
                });
            }
        }else if (requestCode == PhotoPicker.REQUEST_CODE){
            // A cancelled picker returns no data.
            if (data == null){
                return;
            }
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null && photos.size() > 0){
                // Only the first path is used, since openPhoto limits the picker to one photo; it
                // is decoded and shown at once, then uploaded, and a failed upload reloads the old
                // avatar.
                String imgPath = photos.get(0);
                avatarIv.setImageBitmap(BitmapFactory.decodeFile(imgPath));
                uploadAvatar(imgPath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission result is forwarded to EasyPermissions, which then calls
        // onPermissionsGranted or onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A grant for this request continues straight into the photo picker.
        if (requestCode == READ_PERMISSION_CODE){
            this.openPhoto();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == READ_PERMISSION_CODE){
            // On denial a dialog offers to open the app settings screen through AppSettingsDialog,
            // or simply closes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("权限不足");
            builder.setMessage("读写权限被拒绝,无法使用");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AppSettingsDialog.Builder(EditInfoActivity.this).build().show();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void openPhoto(){
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder();
        // Single selection, no camera tile, no GIFs, preview allowed.
        builder.setShowCamera(false).setShowGif(false).setPreviewEnabled(true);
        builder.setPhotoCount(1);
        // The request code must match the branch in onActivityResult.
        builder.start(this, PhotoPicker.REQUEST_CODE);
    }

    private void uploadAvatar(final String imgPath){
        // Naming and upload start on a separate thread; each failure path reloads the previous
        // photo on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UserBean userBean = UserManager.sharedInfo().getMyInfo();
                // Kept so every failure path can reload the previous avatar.
                final String originalPhoto = userBean.getUserphoto();

                try {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = df.format(new Date());
                    //生成4位随机数
                    // Math.random()产生一个double类型的数据，大于等于0.0且小于1.0
                    double ch = Math.random()*9+1;
                    // Four-digit random part: Math.random() in [0,1) scaled to [1,10), times 1000
                    // and truncated gives 1000 to 9999, e.g. 0.5 gives 5.5 and then 5500.
                    int whole = (int) (ch * 1000);
                    String userId = String.valueOf(UserManager.sharedInfo().getMyInfo().getUserid());
                    // The name joins the current time, the random digits and the user id; Md5Util
                    // hashes it and ".jpg" is appended, so repeated uploads by the same user get
                    // different object names.
                    String plainName = "IMAGE_" + time + whole + userId;
                    String fileName = Md5Util.getMD5(plainName, true) + ".jpg";

                    // The OSS upload runs first; only on its success is the profile's photo field
                    // set to the new file name and sent through updateMyInfo.
                    OssManager.instance().upload(fileName, imgPath, new OssManager.OSSHandleListener() {
                        @Override
                        public void onSuccess() {
                            // The shared bean receives the uploaded file name, not a local path.
                            userBean.setUserphoto(fileName);
                            UserManager.updateMyInfo(3, userBean, new UserManager.UserInfoCompletion() {
                                @Override
                                public void operationSucceed(boolean succeed) {
                                    if (!succeed){
                                        EditInfoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                GlideUtil.loadImage(originalPhoto, 50, EditInfoActivity.this.avatarIv, false);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void operationFailed() {
                                    EditInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GlideUtil.loadImage(originalPhoto, 50, EditInfoActivity.this.avatarIv, false);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFail() {
                            EditInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GlideUtil.loadImage(originalPhoto, 50, EditInfoActivity.this.avatarIv, false);
                                }
                            });
                        }

                        @Override
                        public void progress(float percent) {

                        }

                    });
                } catch (NoSuchAlgorithmException e) {
                    // Md5Util can throw NoSuchAlgorithmException; the user is asked to retry and
                    // the old avatar is reloaded.
                    e.printStackTrace();
                    EditInfoActivity.this.showToastShortTime("图片名称出错,请重试!");
                    EditInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GlideUtil.loadImage(originalPhoto, 50, EditInfoActivity.this.avatarIv, false);
                        }
                    });
                }
            }
        }).start();

    }
    private void initSexPicker(){
        final UserBean myInfo = UserManager.sharedInfo().getMyInfo();
        sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                if (UserManager.sharedInfo().getToken() == null){
                    return;
                }else if (myInfo == null){
                    return;
                }

                if (sexShowList == null || sexShowList.length <= 0){
                    return;
                }
                // An index past the list is clamped to the last entry, e.g. 5 with two entries
                // becomes 1.
                if (options1 >= sexShowList.length){
                    options1 = sexShowList.length - 1;
                }

                final String originalSex = myInfo.getUsersex();
                // Label and shared bean take the new value before the request; a false result or a
                // failure restores only the label to originalSex.
                textSex.setText(sexShowList[options1]);
                myInfo.setUsersex(sexShowList[options1]);
                UserManager.updateMyInfo(3, myInfo, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        if (succeed){
                            networkGet = true;
                        }else {
                            EditInfoActivity.this.showToastShortTime("编辑失败");
                            EditInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EditInfoActivity.this.textSex.setText(originalSex);
                                }
                            });
                        }
                    }

                    @Override
                    public void operationFailed() {
                        EditInfoActivity.this.showToastShortTime("编辑失败");
                        EditInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EditInfoActivity.this.textSex.setText(originalSex);
                            }
                        });
                    }
                });

            }
        }).build();
        sexPicker.setPicker(Arrays.asList(sexShowList));

        // Preselects the stored sex when it equals an entry exactly; otherwise the picker keeps
        // its default position.
        if (myInfo != null){
            for (int i = 0; i < sexShowList.length; i++) {
                if (sexShowList[i].equals(myInfo.getUsersex())){
                    sexPicker.setSelectOptions(i);
                    break;
                }
            }
        }
    }

    private void initTimePicker(){
        final UserBean myInfo = UserManager.sharedInfo().getMyInfo();
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (UserManager.sharedInfo().getToken() == null){
                    return;
                }else if (myInfo == null){
                    return;
                }

                final String originalBirthday = myInfo.getUserbirthday();

                // The picked date is shown and stored as "yyyy-MM-dd".
                String timeString = TimeFormatter.date2String(date, "yyyy-MM-dd");
                textBirthday.setText(timeString);
                myInfo.setUserbirthday(timeString);
                UserManager.updateMyInfo(3, myInfo, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        if (succeed){
                            networkGet = true;
                        }else {
                            EditInfoActivity.this.showToastShortTime("编辑失败");
                            EditInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EditInfoActivity.this.textBirthday.setText(originalBirthday);
                                }
                            });
                        }
                    }

                    @Override
                    public void operationFailed() {
                        EditInfoActivity.this.showToastShortTime("编辑失败");
                        EditInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EditInfoActivity.this.textBirthday.setText(originalBirthday);
                            }
                        });
                    }
                });
            }
        }).setType(new boolean[]{true,true,true,false,false,false})
                .isDialog(true).build();
        // The picker was built as a dialog with only year, month and day columns; here its content
        // spans the full width at the bottom and slides in with picker_view_slide_anim.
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
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }


    }

    private void initAreaPicker() {
        //选项选择器
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        //选项1
        if (AreaManager.AREA_DATA != null && AreaManager.AREA_DATA.size() > 0){
            // Every province is added with its city list, or with an empty list when it has none,
            // so the two lists stay aligned by index.
            for (AreaBean areaBean : AreaManager.AREA_DATA) {
                provinces.add(areaBean);
                if (areaBean.getCityList() != null && areaBean.getCityList().size() > 0){
                    cities.add(areaBean.getCityList());
                }else {
                    cities.add(new ArrayList<AreaBean>());
                }
            }
        }
        final UserBean myInfo = UserManager.sharedInfo().getMyInfo();
        areaPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // An out-of-range province index ends the selection without changes.
                if (provinces == null || provinces.size() <= options1){
                    return;
                }

                AreaBean areaBean = provinces.get(options1);
                // Cities are read from the selected province bean itself; this local hides the
                // field of the same name.
                List<AreaBean> cities = areaBean.getCityList();
                String province = areaBean.getPickerViewText();
                String areaCodeProvince = areaBean.getArea_code();

                String cityString = null;
                String areaCodeCity = null;
                // The city is used only when options2 falls within that province's list; otherwise
                // only the province counts.
                if (cities != null && cities.size() > 0 && cities.size() > options2){
                    cityString = cities.get(options2).getName();
                    areaCodeCity = cities.get(options2).getArea_code();
                }

                if (UserManager.sharedInfo().getToken() == null){
                    return;
                }else if (myInfo == null){
                    return;
                }
                // The label text before the change is what a failed update restores.
                final String areaString = EditInfoActivity.this.textArea.getText().toString();
                // The stored code is the city's when one was picked, else the province's; the
                // label joins both names, so a province without a city shows its name alone.
                myInfo.setUserarea(areaCodeCity != null ? areaCodeCity : areaCodeProvince);
                if (cityString == null){
                    cityString = "";
                }
                final String newAreaString = province + cityString;
                EditInfoActivity.this.textArea.setText(newAreaString);
                UserManager.updateMyInfo(3, myInfo, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        if (succeed){
                            networkGet = true;
                        }else {
                            EditInfoActivity.this.showToastShortTime("编辑失败");
                            EditInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EditInfoActivity.this.textArea.setText(areaString);
                                }
                            });
                        }
                    }

                    @Override
                    public void operationFailed() {
                        EditInfoActivity.this.showToastShortTime("编辑失败");
                        EditInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EditInfoActivity.this.textArea.setText(areaString);
                            }
                        });
                    }
                });


            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .build();
        // Two levels: provinces first, then the cities at the same index.
        areaPicker.setPicker(provinces, cities);//二级选择器
    }


}

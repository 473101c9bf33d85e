/*
 * Collects a new user's avatar and nickname right after login and saves them to the user's
 * profile. Tapping the photo checks the storage permissions and either opens a one-photo picker or
 * requests them through EasyPermissions, whose callbacks open the picker or offer the app
 * settings. onActivityResult stores the picked path in avatarPath and previews it. The upload
 * action shows a loading overlay, then on a background thread uploads the file through OssManager
 * under a hashed name and writes the photo name and nickname into the current user's info with
 * UserManager.updateMyInfo. On success it opens MainActivity, and the skip action opens
 * MainActivity with nothing saved.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.githang.statusbar.StatusBarCompat;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.OssManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.Md5Util;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.View.PreventClickListener;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 用户登录后,填写用户基本信息的页面
 */
public class FirstLoginActivity extends FGBaseActivity implements EasyPermissions.PermissionCallbacks{

    private TextView loadingTv;

    /**
     * Full-screen overlay shown while uploading; the empty click listener set on it in prepareUI
     * swallows taps so the form underneath cannot be used meanwhile.
     */
    private RelativeLayout loadingLayout;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_first_login;
    }

    @Override
    protected void prepareUI() {
        // Context.getColor(int) exists only from API 23, so older devices fall back to the
        // deprecated Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, getColor(R.color.white), true);
        }else{
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        }
        NavigationItem left = NavigationItem.Build(this)
                .setText("跳过", R.color.colorBlueTheme, 20)
                .build();
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstLoginActivity.this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above
                // it, this one included, cleared off the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        NavigationItem right = NavigationItem.Build(this)
                .setText("上传", R.color.colorBlueTheme, 20)
                .build();
        right.setOnClickListener(new PreventClickListener() {
            @Override
            protected void onPreventClick(View v) {
                // The overlay is shown before uploadAvatar runs; uploadAvatar hides it again at
                // once when no photo has been picked.
                loadingLayout.setVisibility(View.VISIBLE);
                uploadAvatar();
            }
        });

        NavigationBar.Builder builder = NavigationBar.Builder(this)
                .addLeftItem(left)
                .addRightItem(right)
                .setText("填写基本信息")
                .setBackground(R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(getResources().getColor(R.color.colorBlueTheme, getTheme()));
        }else{
            builder.setTextColor(getResources().getColor(R.color.colorBlueTheme));
        }

        // These views must be found here because afterUI and the upload callbacks use them without
        // null checks.
        imgPhoto = findViewById(R.id.img_photo);
        edName = findViewById(R.id.ed_name);
        loadingLayout = findViewById(R.id.layout_loading);
        // 拦截加载层下方的点击
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadingTv = findViewById(R.id.tv_loading);
    }

    @Override
    protected void afterUI() {
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both read and write storage permissions must be held before the picker opens;
                // missing either one triggers a request.
                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtil.checkPermission(FirstLoginActivity.this, permissions)) {
                    openPhoto();
                }else{
                    // READ_PERMISSION_CODE is what routes the answer to onPermissionsGranted or
                    // onPermissionsDenied below.
                    PermissionUtil.requestPermission(FirstLoginActivity.this, "获取权限进行选取图片", READ_PERMISSION_CODE, permissions);
                }
            }
        });
    }

    /**
     * Only one photo can be picked, with no camera and no GIFs. The result arrives in
     * onActivityResult under PhotoPicker.REQUEST_CODE, which must match the check there.
     */
    private void openPhoto() {
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder()
                .setShowCamera(false)    // 是否显示拍照按钮
                .setShowGif(false)      // 是否显示动图
                .setPreviewEnabled(true);   // 是否开启预览

        builder.setPhotoCount(1);
        // 启动
        builder.start(FirstLoginActivity.this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * Requires a picked photo; without one, nothing is sent and the typed nickname is not saved
     * either. The work runs on a new thread, so every overlay change is posted back with
     * runOnUiThread.
     */
    private void uploadAvatar(){
        if (avatarPath == null) {
            loadingLayout.setVisibility(View.GONE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String photoName = "";
                try {
                    // The object name is the MD5 of "IMAGE_", the time to the second, a random
                    // number and the user id, plus ".jpg". Math.random()*9+1 lies in [1,10), and
                    // times 1000 cast to int gives 1000..9999 (0.5 gives 5.5*1000 = 5500), so two
                    // uploads in the same second by the same user rarely collide.
                    photoName = Md5Util.getMD5("IMAGE_"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+((int)((Math.random()*9+1)*1000))+UserManager.sharedInfo().getMyInfo().getUserid(),true)+".jpg";
                    // Copied into a final local so the anonymous listener below can capture it.
                    final String finalPhotoName = photoName;
                    OssManager.instance().upload(photoName, avatarPath, new OssManager.OSSHandleListener() {
                        @Override
                        public void onFail() {
                            showToastLongTime("头像上传失败,请重试");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void progress(float num) {

                        }

                        @Override
                        public void onSuccess() {
                            UserBean myInfo = UserManager.sharedInfo().getMyInfo();
                            if (myInfo==null) {
                                return;
                            }
                            // The profile stores the uploaded object's name, not the local file
                            // path.
                            myInfo.setUserphoto(finalPhotoName);

                            if (edName.getText()!=null) {
                                // The text is copied as typed, so an empty field sets an empty
                                // nickname.
                                myInfo.setUsernickname(edName.getText().toString());
                            }
                            // Both outcomes hide the overlay; only operationSucceed with true
                            // leads on to MainActivity.
                            UserManager.updateMyInfo(3, myInfo, new UserManager.UserInfoCompletion() {
                                @Override
                                public void operationSucceed(boolean succeed) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    });
                                    if (succeed) {
                                        Intent intent = new Intent(FirstLoginActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // This extra is present only on this path; the skip path
                                        // starts MainActivity without it.
                                        intent.putExtra("1", 1);
                                        startActivity(intent);
                                    }else{
                                        showToastLongTime("数据上传失败,请重试");
                                    }
                                }

                                @Override
                                public void operationFailed() {
                                    showToastLongTime("数据上传失败,请重试");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } catch (NoSuchAlgorithmException e) {
                    // Hashing is the only step that throws this exception, so nothing has been
                    // uploaded when it is caught.
                    e.printStackTrace();
                    showToastShortTime("图片名称出错,请重试!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only the storage request opens the picker; other request codes are ignored.
        switch(requestCode){
            case READ_PERMISSION_CODE:
                openPhoto();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch(requestCode){
            case READ_PERMISSION_CODE:
                // The rationale dialog's positive button opens the app's system settings through
                // AppSettingsDialog so the user can grant the permissions by hand.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("权限不足");
                builder.setMessage("读写权限被拒绝,无法使用");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AppSettingsDialog.Builder(FirstLoginActivity.this).build().show();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result other than RESULT_OK and leaves any earlier
        // avatarPath in place.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data == null)
                return;
            // The picker returns paths under "SELECTED_PHOTOS"; since openPhoto allows one photo,
            // only index 0 is used.
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null) {
                if (photos.size() > 0) {
                    avatarPath = photos.get(0);
                    // Decodes the full-size file on the main thread just to fill the preview.
                    imgPhoto.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
                }
            }
        }
    }

    private static final int READ_PERMISSION_CODE = 311;

    private EditText edName;

    private ImageView imgPhoto;

    /**
     * Stays null until a photo is picked; uploadAvatar checks it before starting.
     */
    private String avatarPath;
}

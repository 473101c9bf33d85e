/*
 * Collects a group avatar photo, a group name and an open/private switch, then creates the group
 * in two stages: the photo goes to OssManager.upload under a generated file name, and
 * FGRequest.createGroup sends that name. Tapping the avatar area checks storage permissions and
 * opens a one-photo picker, and onActivityResult keeps the chosen path. The create button runs
 * willUpload, which validates, shows the loading overlay and uploads on a worker thread before
 * calling createGroup. imagePath, avatarName and storyType are shared between these steps. On
 * success the screen closes after 300 ms.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.suke.widget.SwitchButton;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.OssManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.Md5Util;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.iwf.photopicker.PhotoPicker;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CreateGroupActivity extends FGBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private SwitchButton privateSwitch;
    private ImageView avatarView;
    private EditText groupEt;

    private RelativeLayout loadingLayout;
    private TextView loadingTv;

    /**
     * Set to 1 when the switch is checked and 0 otherwise, and sent as is to createGroup. It
     * starts at 1 because prepareUI checks the switch before attaching the listener, so no change
     * event reports that first state.
     */
    private int storyType = 1;
    /**
     * Local path of the picked photo; null until a pick succeeds, and willUpload stops while it is
     * null or empty.
     */
    private String imagePath;
    /**
     * Name under which the current photo was uploaded. Null means an upload is still needed; it is
     * set only in the upload's onSuccess and cleared whenever a new photo is picked.
     */
    private String avatarName = null;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void prepareUI() {
        //导航条
        NavigationItem backItem = NavigationItem.Build(CreateGroupActivity.this).
                setText("退出", UnitChanger.dp2px(10)).build();
        // The exit item sits on the right of the bar and finishes at once, discarding anything
        // entered.
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        NavigationBar.Builder(CreateGroupActivity.this).addRightItem(backItem).
                setText("建个圈").setBackground(R.color.colorBlueTheme);

        privateSwitch = findViewById(R.id.switch_open);
        privateSwitch.setChecked(true);
        privateSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                storyType = isChecked ? 1 : 0;
            }
        });
        avatarView = findViewById(R.id.iv_avatar);
        groupEt = findViewById(R.id.et_group_name);
        findViewById(R.id.layout_avatar).setOnClickListener(this);
        findViewById(R.id.tv_create_group).setOnClickListener(this);

        loadingLayout = findViewById(R.id.layout_loading);
        // Giving the overlay a click listener makes it clickable, so it takes taps meant for the
        // views under it while loading. onClick has no case for its id, so those taps do nothing.
        loadingLayout.setOnClickListener(this);
        loadingTv = findViewById(R.id.tv_loading);
    }

    @Override
    protected void afterUI() {

    }

    //---选取图片---//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the earlier photo and avatarName untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

                // The picker is limited to one photo, so only the first entry is used.
                if (photos != null && photos.size() > 0) {
                    imagePath = photos.get(0);
                    // Clearing the kept name forces the new photo to be uploaded on the next
                    // create.
                    avatarName = null;
                    avatarView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                }
            }
        }
    }

    private void openPhoto() {
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder()
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(true);
        // Exactly one photo, since the group has a single avatar.
        builder.setPhotoCount(1);
        builder.start(this, PhotoPicker.REQUEST_CODE);
    }


    //---创建圈子主逻辑---//
    private void willUpload() {
        if (imagePath == null || imagePath.equals("")) {
            showToastShortTime("请选择圈头像");
            return;
        }
        String name = groupEt.getText().toString().trim();
        if (name.equals("")) {
            showToastShortTime("圈名不可为空");
            return;
        }
        // Counted after trimming, and 2 to 10 characters are accepted: "  ab " becomes "ab" (2)
        // and passes, while an 11-character name is rejected.
        if (name.length() < 2 || name.length() > 10) {
            showToastShortTime("圈名不符合要求");
            return;
        }

        // willUpload is reached from onClick on the UI thread, so this shows the overlay before
        // any upload starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingTv.setText("上传中,稍等片刻...");
            }
        });

        // A name is kept only after a successful upload. A retry after a failed create then skips
        // the upload and reuses that name, unless another photo has been picked since.
        if (avatarName == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The name is the MD5 of "IMAGE_" plus the time to the second, a random
                        // number and the user id, with ".jpg" appended. The random number is
                        // (Math.random() * 9 + 1) * 1000 cast to int, always from 1000 to 9999;
                        // for example, 0.5 gives 5.5 * 1000 = 5500.
                        final String fileName = Md5Util.getMD5("IMAGE_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                format(new Date()) + (int) ((Math.random() * 9 + 1) * 1000) + UserManager.sharedInfo().getMyInfo().getUserid(), true) + ".jpg";
                        // Each UI change in these callbacks is posted with runOnUiThread, since
                        // they are not assumed to run on the UI thread.
                        OssManager.instance().upload(fileName, imagePath, new OssManager.OSSHandleListener() {
                            @Override
                            public void onFail() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                                showToastShortTime("圈头像上传失败,请重试!");
                            }

                            @Override
                            public void onSuccess() {
                                // The name is stored before createGroup runs. If the create call
                                // then fails, pressing the button again skips the upload.
                                avatarName = fileName;
                                createGroup(name);
                            }

                            @Override
                            public void progress(final float value) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // value is a fraction, so it is multiplied by 100 and
                                        // shown with two decimals: 0.4567 reads as 45.67%.
                                        loadingTv.setText(String.format("图片已上传%.2f", value * 100) + "%,稍等片刻...");
                                    }
                                });
                            }
                        });
                    } catch (NoSuchAlgorithmException e) {
                        // If MD5 is unavailable, nothing is uploaded and the overlay is hidden so
                        // the button can be pressed again.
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
        } else {
            // Reached when the photo was already uploaded; this runs on the UI thread, unlike the
            // upload path, which arrives through the upload callback.
            createGroup(name);
        }
    }

    private void createGroup(String name) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingTv.setText("上传数据中,稍等片刻...");
            }
        });

        // Without an uploaded name there is nothing to send, so the overlay is dropped with no
        // message.
        if (avatarName == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            return ;
        }
        final String token = UserManager.sharedInfo().getToken();
        // With no token the request is not sent; the overlay is hidden and the user is not told
        // why.
        if (token == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            return ;
        }
        // Sends the trimmed name, the kept avatar name and storyType; the three remaining
        // arguments are passed as null.
        FGRequest.createGroup(token, name, avatarName, storyType, null, null, null, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
                showToastShortTime("圈子创建出错,请重试!");
            }

            @Override
            public void netSuccess(String bodyString) {
                ResponseBean responseBean = ResponseBean.responseForString(bodyString);
                // A retCode of 200 is success. Any other code hides the overlay and shows the
                // server's retDesc, and avatarName is kept for the next try.
                if (responseBean.getRetCode() == 200) {
                    // The group list is requested again before the screen closes.
                    UserManager.retryToGetGroups(3, null);
                    showToastShortTime("圈子创建成功!");

                    // The overlay stays up for 300 ms after the success toast, then is hidden and
                    // the activity finishes. The timer task runs off the UI thread, so that work
                    // is posted with runOnUiThread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    finish();
                                }
                            });

                            // This cancels the one-shot TimerTask itself, not the Timer.
                            cancel();
                        }
                    }, 300);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                    showToastShortTime(responseBean.getRetDesc());
                }
            }
        });
    }

    //---事件响应---//
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_avatar:
                // Both read and write storage permissions must be held before the picker opens;
                // otherwise they are requested.
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                };
                if (PermissionUtil.checkPermission(CreateGroupActivity.this, permissions)) {
                    openPhoto();
                } else {
                    // READ_PERMISSION_CODE links the system's answer back to onPermissionsGranted
                    // or onPermissionsDenied.
                    PermissionUtil.requestPermission(CreateGroupActivity.this, "获取权限进行选取图片",
                            READ_PERMISSION_CODE, permissions);
                }
                break;
            case R.id.tv_create_group:
                willUpload();
                break;

            default:
                break;
        }
    }

    //---权限---//
    private final static int READ_PERMISSION_CODE = 311;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions sorts the result and calls this activity's onPermissionsGranted or
        // onPermissionsDenied, because it is passed as the callbacks.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // 当权限被成功授予时回调
        switch (requestCode) {
            // A grant opens the picker straight away, so the user does not have to tap the avatar
            // again.
            case READ_PERMISSION_CODE:
                openPhoto();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        switch (requestCode) {
            // Other request codes are ignored. For this one, a dialog offers a route to the app's
            // settings or a cancel button.
            case READ_PERMISSION_CODE: {
                //权限弹框
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupActivity.this);
                builder.setTitle("权限不足");
                builder.setMessage("读写权限被拒绝,无法使用");
                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Coming back from settings is not handled in onActivityResult, which only
                        // reacts to the picker's request code, so the user must tap the avatar
                        // again.
                        new AppSettingsDialog.Builder(CreateGroupActivity.this).build().show();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        }
    }
}

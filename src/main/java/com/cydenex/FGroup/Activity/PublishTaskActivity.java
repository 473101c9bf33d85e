/*
 * Composes and submits an adopt task post: text plus up to nine photos, one video, or a shared
 * stage, sent through FGRequest.publishAdoptTask with the task id and animal id from the launching
 * intent. prepareUI wires the views and pickers, and afterUI chooses share mode or media mode from
 * the intent extras. Picker results return through onActivityResult into the shared imagePaths or
 * videoPath. Submitting runs willUpload, which sets eventType from that state and, for media,
 * first sends the files to OSS through an UploadMonitor running one UploadSubThread per file. The
 * monitor reports once through a MonitorListener, and upload then sends the request with the
 * stored file names; a 200 reply finishes the screen with RESULT_OK.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.google.webp.libwebp;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.suke.widget.SwitchButton;
import com.cydenex.FGroup.Adapter.PublishGridAdapter;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.OssManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.AlertDialogUtil;
import com.cydenex.FGroup.Util.BitmapUtil;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.Md5Util;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.View.PreventClickListener;
import com.cydenex.FGroup.YoYoApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PublishTaskActivity extends FGBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Root layout used as the anchor view when the media type popup is shown at the bottom of the
     * screen.
     */
    private RelativeLayout wrapper;
    /**
     * Full-screen popup offering photo, video or cancel. It is created once in prepareUI and shown
     * from the grid's add cell, or after read permission is granted.
     */
    private PopupWindow mediaTypeWindow;
    private EditText publishEt;
    private TextView groupTv;
    private SwitchButton privateSwitch, syncSwitch;
    private TextView tv1,tv2,tv3;
    private GridView gridView;
    private PublishGridAdapter adapter;
    private List<GroupBean> selectedGroups;
    private RelativeLayout layoutGuide, layoutPublish, groupLayout, loadingLayout;
    private RelativeLayout videoPickLayout, shareLayout, shareVideoLayout;
    private TextView loadingTv;
    private TextView textLeft;
    private ImageView videoSnapView, shareImgView;
    private TextView shareUserTv, shareContentTv;
    /**
     * Set to 4 in afterUI when a stage is shared. Otherwise willUpload picks it from the chosen
     * media just before sending, and upload passes it to the request as it stands.
     */
    private int eventType = 1;//1：图片，2：视频，3：文字，4:分享
    private int isPrivate = 0;//0：公开，1：私有
    private int isSync = 1;//0：不同步，1：同步
    /**
     * Cap on photos per post. The picker is asked only for the remaining slots, and the grid
     * adapter is built with this size.
     */
    private static final int MAX_PHOTO_SELECT = 9;
    /**
     * Request code for the system video picker; onActivityResult matches it to read the chosen
     * video's file path.
     */
    private static final int REQUEST_CODE_VIDEO = 199;
    /**
     * Local paths of the chosen photos, null until loadImageAdapter first runs. The same list
     * object is handed to the grid adapter, and its size drives the add cell and the remaining
     * picker count.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Local path of the chosen video. While it is non-null a second video can't be picked, and
     * willUpload posts a video even if photos are still listed. Any OK result from the photo
     * picker or the preview sets it back to null.
     */
    private String videoPath = null;
    private String location;
    private double lat, lon;
    /**
     * Stage passed in under PUBLISH_SHARE_KEY. When it is non-null the screen is in share mode,
     * and willUpload sends its stage id instead of uploading media.
     */
    private StageBean shareStage;
    /**
     * The request code and permission set for reading media from storage. The code is matched
     * again in the EasyPermissions callbacks.
     */
    private static final int READ_PERMISSION_CODE = 311;
    private static final String[] READ_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Intent extra keys read by this screen: PUBLISH_SHARE_KEY holds a serialized StageBean,
     * GROUP_NAME a label for the group text view, and ADOPT_TASK_ID and ADOPT_ANIMAL_ID the task
     * and animal the post is attached to.
     */
    public static final String PUBLISH_SHARE_KEY = "PUBLISH_SHARE";
    public static final int PUBLISH_RESULT_CODE = 288;
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String ADOPT_TASK_ID = "ADOPT_TASK_ID";
    public static final String ADOPT_ANIMAL_ID = "ADOPT_ANIMAL_ID";

    static {
        // Loads the native webp library once, when the class is loaded, so that
        // libwebp.WebPDecodeARGB in webpToBitmap can be called.
        System.loadLibrary("webp");
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_publish_task;
    }

    /**
     * Builds the navigation bar and finds the views. It then wires the text counter, the two
     * switches, the photo grid and the media type popup, and reads the task and animal ids from
     * the intent.
     */
    @Override
    protected void prepareUI() {
        // The left item closes the screen without submitting anything.
        NavigationItem leftnavi = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.nav_back),0,20).setText("退出", 0).build();
        leftnavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		NavigationItem rightnavi = NavigationItem.Build(this).setText("提交", 20).build();
        // Submit asks for confirmation first; only the dialog's positive button starts willUpload.
        rightnavi.setOnClickListener(new PreventClickListener() {
            @Override
            protected void onPreventClick(View v) {
                AlertDialogUtil.AlertDialog(PublishTaskActivity.this, "提交守护任务", "确认提交？", new AlertDialogUtil.PositiveButton() {
                    @Override
                    public void PositiveOperation() {
                        willUpload();
                    }
                });
            }
        });
        NavigationBar.Builder navibarBuilder = NavigationBar.Builder(this).addLeftItem(leftnavi).addRightItem(rightnavi).setText("拍摄守护任务").setBackground(R.color.colorBlueTheme);
        // The getColor overload that takes a theme exists from API 23; older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT>=23){
            navibarBuilder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        }else{
            navibarBuilder.setTextColor(getResources().getColor(R.color.white));
        }
        publishEt = findViewById(R.id.et_publish);
        publishEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many bytes of the 1024-byte limit are left, counted in the platform
                // charset rather than in characters. On Android that is UTF-8, so typing 你好 (6
                // bytes) shows 1018, and the count goes negative past the limit. willUpload
                // enforces the same limit for text-only posts.
                textLeft.setText(String.valueOf(1024 - publishEt.getText().toString().getBytes().length));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        gridView = findViewById(R.id.gv_publish);
        groupTv = findViewById(R.id.tv_groups);
        textLeft = findViewById(R.id.text_left);
        privateSwitch = findViewById(R.id.switch_private);
        syncSwitch = findViewById(R.id.switch_sync);
        groupLayout = findViewById(R.id.layout_group);
        videoPickLayout = findViewById(R.id.layout_video_pick);
        videoSnapView = findViewById(R.id.iv_video_snap);
        shareLayout = findViewById(R.id.layout_share);
        shareVideoLayout = findViewById(R.id.layout_video);
        shareImgView = findViewById(R.id.iv_share);
        shareUserTv = findViewById(R.id.tv_share_user);
        shareContentTv = findViewById(R.id.tv_share_content);
        // Sync starts on and private starts off, so isSync and isPrivate keep their initial values
        // until the user flips a switch.
        syncSwitch.setChecked(true);
        syncSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                if (isChecked){
                    isSync = 1;
                }else {
                    isSync = 0;
                }
            }
        });
        privateSwitch.setChecked(false);
        privateSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                if (isChecked){
                    isPrivate = 0;
                }else {
                    isPrivate = 1;
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int total;
                if (imagePaths == null){
                    total = 0;
                }else {
                    total = imagePaths.size();
                }
                // When the grid is not full, the cell at position == total is the trailing add
                // cell: it opens the media chooser once read permission is granted. When total
                // reaches 9, every cell is a photo and opens the preview.
                if (total != 0 && (position != total || total >= MAX_PHOTO_SELECT)) {
                    PhotoPreview.builder().setPhotos(imagePaths).setCurrentItem(position).setShowDeleteButton(true).start(PublishTaskActivity.this);
                } else if (PermissionUtil.checkPermission(PublishTaskActivity.this, READ_PERMISSIONS)) {
                    mediaTypeWindow.showAtLocation(wrapper, Gravity.BOTTOM, 0, 0);
                } else {
                    PermissionUtil.requestPermission(PublishTaskActivity.this, "获取权限进行选取图片", READ_PERMISSION_CODE, READ_PERMISSIONS);
                }
            }
        });
        wrapper = findViewById(R.id.layout_wrapper);
        /*显示选择图片或者视频的弹出层*/
        View mediaTypeView = View.inflate(PublishTaskActivity.this, R.layout.layout_media_type, null);
        mediaTypeView.findViewById(R.id.tv_photo).setOnClickListener(this);
        mediaTypeView.findViewById(R.id.tv_video).setOnClickListener(this);
        mediaTypeView.findViewById(R.id.view_bg).setOnClickListener(this);
        mediaTypeView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The popup covers the screen width and the height below the status bar. view_bg is its
        // backdrop, and tapping it closes the popup just as cancel does.
        mediaTypeWindow = new PopupWindow(mediaTypeView,YoYoApp.screenWidth(),YoYoApp.screenHeight()-YoYoApp.statusHeight());
        mediaTypeWindow.setAnimationStyle(R.style.media_type_popup_animation);
        mediaTypeWindow.setOutsideTouchable(true);
        /*刷新layout*/
        loadingLayout = findViewById(R.id.layout_loading);
        // Clicks on the loading overlay reach onClick, where no case matches. The overlay is
        // clickable, so it takes the taps meant for the form underneath while an upload runs.
        loadingLayout.setOnClickListener(this);
        loadingTv = findViewById(R.id.tv_loading);
        // animalid is 0 when ADOPT_ANIMAL_ID is absent. upload reads ADOPT_TASK_ID from the intent
        // again rather than using taskid.
        taskid = getIntent().getStringExtra(ADOPT_TASK_ID);
        animalid = getIntent().getLongExtra(ADOPT_ANIMAL_ID,0);
        String groupName = getIntent().getStringExtra(GROUP_NAME);
        if (groupName != null){
            groupTv.setText(groupName);
        }
    }

    @Override
    protected void afterUI() {
        // In share mode the grid is hidden and only a preview of the shared stage is shown.
        // Otherwise the grid adapter is created with an empty photo list.
        shareStage = (StageBean) getIntent().getSerializableExtra(PUBLISH_SHARE_KEY);
        if (shareStage == null) {
            loadImageAdapter(null, false);
            gridView.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else {
            eventType = 4;
            gridView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            StageBean stageBean = shareStage;
            // A stage that is itself a share (type 4) is previewed through its inner content.
            // Without inner content there is nothing to show, so the screen closes one second
            // after the toast.
            if (shareStage.getEventtype() == 4) {
                stageBean = shareStage.getSharedcontent();
                if (stageBean == null) {
                    showToastLongTime("分享内容不可为空哦~~");
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer fires on its own thread, and finish must run on the main
                            // thread, so it is posted there.
                            cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }, 1000);
                    // Returning here also skips the path and album extras below.
                    return;
                }
            }
            shareUserTv.setText("@" + stageBean.getUsernickname());
            shareContentTv.setText(stageBean.getStagecontent());
            // Type 1 shows the first image through Glide. Type 2 shows the video layout and a
            // frame taken from the remote file. Any other type shows text only.
            if (stageBean.getEventtype() == 1) {
                shareVideoLayout.setVisibility(View.GONE);
                if (stageBean.getSourceMedias() == null || stageBean.getSourceMedias().length <= 0) {
                    shareImgView.setVisibility(View.GONE);
                } else {
                    shareImgView.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(stageBean.getSourceMedias()[0], 50, shareImgView, false);
                }
            } else if (stageBean.getEventtype() == 2) {
                shareVideoLayout.setVisibility(View.VISIBLE);
                if (stageBean.getSourceMedias() == null || stageBean.getSourceMedias().length <= 0) {
                    shareImgView.setVisibility(View.GONE);
                } else {
                    shareImgView.setVisibility(View.VISIBLE);
                    if (stageBean.getSourceMedias().length > 0) {
                        // The stored media name becomes a full URL by prefixing a fixed media
                        // host.
                        final String urlString = "http://media.example/" + stageBean.getSourceMedias()[0];
                        // The URL is stored as the view's tag, so the worker thread can check,
                        // before posting, that the view still expects this thumbnail.
                        shareImgView.setTag(urlString);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The frame is extracted on a new thread, off the UI thread, and
                                // the bitmap is handed back through post. A null result leaves the
                                // view unchanged.
                                final Bitmap bitmap = BitmapUtil.createVideoThumbnail(urlString, MediaStore.Images.Thumbnails.MINI_KIND);
                                if (bitmap != null) {
                                    if (shareImgView.getTag() != null && shareImgView.getTag().equals(urlString)) {
                                        shareImgView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                shareImgView.setImageBitmap(bitmap);
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                }
            } else {
                shareVideoLayout.setVisibility(View.GONE);
                shareImgView.setVisibility(View.GONE);
            }
        }
        // A single photo path passed by the caller under "path" is appended to the photo list.
        if (getIntent().getStringExtra("path") != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(getIntent().getStringExtra("path"));
            loadImageAdapter(arrayList, true);
        }
        // With the "album" extra set, the photo picker opens at once, without the media type popup
        // or the permission check that the grid goes through.
        if (getIntent().getBooleanExtra("album", false)) {
            goToSelectPhotos();
        }
    }

    /**
     * Boxed animal id passed to publishAdoptTask; it is set in prepareUI from ADOPT_ANIMAL_ID.
     */
    private Long animalid;

    private String taskid;

    /**
     * Photo and video dismiss the popup before launching their picker, while the backdrop and
     * cancel only dismiss it. iv_publish calls willUpload without the confirmation dialog used by
     * the navigation bar.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_1:
                publishEt.setText("初来乍到，大家多多关照");
                tv2.setBackground(getResources().getDrawable(R.drawable.bubble_unpublish));
                tv3.setBackground(getResources().getDrawable(R.drawable.bubble_unpublish));
                tv1.setBackground(getResources().getDrawable(R.drawable.bubble_publish));
                break;

            case R.id.tv_2:
                publishEt.setText("有没有约电影的圈友");
                tv1.setBackground(getResources().getDrawable(R.drawable.bubble_unpublish));
                tv3.setBackground(getResources().getDrawable(R.drawable.bubble_unpublish));
                tv2.setBackground(getResources().getDrawable(R.drawable.bubble_publish));
                break;

            case R.id.tv_3:
                publishEt.setText("我遇见谁，会有怎样的对白");
                tv2.setBackground(getResources().getDrawable(R.drawable.bubble_unpublish));
                tv1.setBackground(getResources().getDrawable(R.drawable.bubble_unpublish));
                tv3.setBackground(getResources().getDrawable(R.drawable.bubble_publish));
                break;

            case R.id.tv_photo:
                mediaTypeWindow.dismiss();
                goToSelectPhotos();
                break;
            case R.id.tv_video:
                mediaTypeWindow.dismiss();
                goToSelectVideo();
                break;
            case R.id.view_bg:
            case R.id.tv_cancel:
                if (mediaTypeWindow.isShowing()) {
                    mediaTypeWindow.dismiss();
                }
                break;
            case R.id.tv_confirm:
                if (!publishEt.getText().toString().equals("")){
                    layoutGuide.setVisibility(View.GONE);
                    layoutPublish.setVisibility(View.VISIBLE);
                }else {
                    showToastShortTime("您还没有选择文字");
                }
                break;
            case R.id.iv_publish:
                willUpload();
                break;
            default:
                break;
        }
    }

    /*跳转相册页*/
    private void goToSelectPhotos() {
        // Opens the photo picker for only the slots left. With 4 photos already chosen it allows
        // 5; at 9 it shows a toast and opens nothing. The result returns to onActivityResult under
        // PhotoPicker.REQUEST_CODE and is appended there.
        int total;
        if (imagePaths == null){
            total = 0;
        }else {
            total = imagePaths.size();
        }
        if (total >= MAX_PHOTO_SELECT){
            showToastShortTime("最多选择9张图片!");
            return;
        }
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder().setShowCamera(false).setShowGif(false).setPreviewEnabled(true);
        builder.setPhotoCount(MAX_PHOTO_SELECT-total);
        builder.start(PublishTaskActivity.this, PhotoPicker.REQUEST_CODE);
    }

    /*跳转相册页*/
    private void goToSelectVideo() {
        // Only one video is allowed per post, and a chosen video blocks a second pick until photos
        // replace it. Meizu devices get ACTION_GET_CONTENT and others ACTION_PICK, both pointed at
        // the external video store; the result arrives under REQUEST_CODE_VIDEO.
        if (videoPath != null){
            showToastShortTime("最多选择1个视频!");
            return;
        }
        if (MzSystemUtils.isMeizu(this)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_VIDEO);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_VIDEO);
        }
    }

    /*添加照片*/
    private void loadImageAdapter(ArrayList<String> imagePaths, boolean isAppend) {
        // Merges the given paths into the activity's list: isAppend true adds them after the
        // current photos, while false replaces them. A null argument keeps the list when appending
        // and clears it otherwise. For example, with [a, b] stored, ([c], true) gives [a, b, c]
        // and ([c], false) gives [c]. The adapter is made once and always receives the activity's
        // list.
        if (this.imagePaths == null) {
            this.imagePaths = new ArrayList<>();
        }
        if (!isAppend) {
            this.imagePaths.clear();
        }
        if (imagePaths != null) {
            this.imagePaths.addAll(imagePaths);
        }
        if (adapter == null) {
            adapter = new PublishGridAdapter(this, MAX_PHOTO_SELECT);
            gridView.setAdapter(adapter);
        }
        adapter.setList(this.imagePaths);
    }

    /*发送请求、跳转页面*/
    private void willUpload() {
        // Shows the loading overlay first, and every branch here that stops early hides it again.
        // The branch order sets eventType: share mode (4), then a video (2), then photos (1), and
        // text only (3) last. A video therefore wins over photos that are still listed.
        loadingLayout.setVisibility(View.VISIBLE);
        if (eventType == 4) {
            loadingTv.setText("分享中,稍后片刻...");
            if (shareStage == null) {
                showToastShortTime("数据出错,请重试!");
                // The overlay stays up with the toast for half a second, then the screen closes.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                finish();
                            }
                        });
                    }
                }, 500);
                return;
            }
            // In share mode no file is uploaded, and the stage id takes the place of the file name
            // list. Resharing a share sends the id of the inner stage.
            List<String> strings = new ArrayList<>(1);
            if (shareStage.getEventtype() == 4) {
                if (shareStage.getSharedcontent() == null) {
                    showToastShortTime("数据出错,请重试!");
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    finish();
                                }
                            });
                        }
                    }, 500);
                    return;
                } else {
                    strings.add(String.valueOf(shareStage.getSharedcontent().getStageid()));
                }
            } else {
                strings.add(String.valueOf(shareStage.getStageid()));
            }
            upload(strings);
        } else {
            // Video branch: a single file, named with the VIDEO_ prefix and .mp4. onSucceed runs
            // on whichever thread calls finishCallback, not on the UI thread, which is why upload
            // posts its view changes.
            if (videoPath != null && !"".equals(videoPath)) {
                eventType = 2;
                List<String> strings = Collections.singletonList(videoPath);
                loadingTv.setText("上传中,稍后片刻...");
                new UploadMonitor(strings, true, new MonitorListener() {

                    @Override
                    public void onStart() {
                        PublishTaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingTv.setText("视频上传中,稍后片刻...");
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        PublishTaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                showToastShortTime("视频上传失败，请检查网络");
                            }
                        });
                    }

                    @Override
                    public void onSucceed(List<String> fileNames) {
                        upload(fileNames);
                    }
                }).execute();
            } else {
                // Photo branch: the whole imagePaths list is uploaded, one thread per photo. The
                // fileNames given to onSucceed keep the order of imagePaths.
                if (imagePaths != null && imagePaths.size() > 0) {
                    eventType = 1;
                    new UploadMonitor(imagePaths, false, new MonitorListener() {
                        @Override
                        public void onStart() {
                            PublishTaskActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingTv.setText("图片上传中,稍后片刻...");
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            PublishTaskActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    showToastShortTime("图片上传失败，请检查网络");
                                }
                            });
                        }

                        @Override
                        public void onSucceed(List<String> fileNames) {
                            upload(fileNames);
                        }
                    }).execute();
                } else {
                    // Text only: the 1024-byte limit shown by the counter is checked here. A text
                    // of exactly 1024 bytes passes and one of 1025 is refused. upload(null) sends
                    // no media path.
                    eventType = 3;
                    String stageContent = publishEt.getText().toString();
                    if ("".equals(stageContent)) {
                        loadingLayout.setVisibility(View.GONE);
                        showToastShortTime("内容不可为空!");
                        return;
                    }
                    int length = stageContent.getBytes().length;
                    if (length > 1024) {
                        loadingLayout.setVisibility(View.GONE);
                        showToastShortTime("字数过多，请检查后再试");
                        return;
                    }
                    upload(null);
                }
            }
        }
    }

    /*上传任务*/
    private void upload(List<String> fileNames) {
        // Sends the post. It may be called from the UI thread or from an upload thread, so view
        // changes are posted with runOnUiThread. The token is checked first; with no token the
        // overlay is hidden and nothing is sent.
        PublishTaskActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingTv.setText("上传中,稍后片刻...");
            }
        });
        String token = UserManager.sharedInfo().getToken();
        if (token == null) {
            PublishTaskActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            showToastShortTime("身份信息验证失败\n请重新登录");
            return;
        }
        String stageContent = publishEt.getText().toString();
        String task= getIntent().getStringExtra(ADOPT_TASK_ID);
        String path = null;
        // Joins the entries into one comma-separated string: a comma is appended after each, and
        // deleteLastChar is applied before build. With no entries, path stays null. In share mode
        // the single entry is the stage id.
        if (fileNames != null && fileNames.size() > 0) {
            FGStringBuilder stringBuilder = FGStringBuilder.getFormat();
            for (int i = 0;i < fileNames.size();i++) {
                String fileName = fileNames.get(i);
                stringBuilder.append(fileName + ",");
            }
            stringBuilder.deleteLastChar();
            path = stringBuilder.build();
        }
        try {
            // The text is URL-encoded as UTF-8, so a space becomes + and 你 becomes %E4%BD%A0. It
            // goes with eventType, animalid, path and the intent's task id, and the reply arrives
            // through RequestBack.
            FGRequest.publishAdoptTask(token, URLEncoder.encode(stageContent,"utf-8"), eventType, animalid, path, task, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    PublishTaskActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                    showToastLongTime("提交失败,请重试!");
                }

                @Override
                public void netSuccess(String result) {
                    // Any retCode other than 200 hides the overlay and shows the server's retDesc
                    // as the message.
                    ResponseBean bean = ResponseBean.responseForString(result);
                    if (bean.getRetCode() == 200) {
                        showToastShortTime("提交成功!");
                        // The 300 ms delay lets the success toast show. The result is
                        // Activity.RESULT_OK, with "result" set to true.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                PublishTaskActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                        Intent intent = new Intent();
                                        intent.putExtra("result", true);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                });
                                cancel();
                            }
                        }, 300);
                    } else {
                        PublishTaskActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        });
                        showToastShortTime(bean.getRetDesc());
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so encode is not expected to throw here.
            e.printStackTrace();
            showToastShortTime("数据处理异常，请重试");
        }
    }


    /**
     * Every launch through this method, including the video picker, slides in from the bottom;
     * finish plays the same pair.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.silde_bottom_out);
    }

    /**
     * Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once read access is granted the media type popup opens, continuing the tap that asked
        // for permission.
        if (requestCode == READ_PERMISSION_CODE) {
            mediaTypeWindow.showAtLocation(wrapper, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial shows a dialog whose positive button opens the EasyPermissions app settings
        // dialog, where access can be granted; cancel only closes it.
        if (requestCode == READ_PERMISSION_CODE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("权限不足");
            builder.setMessage("读取数据权限被拒绝");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AppSettingsDialog.Builder(PublishTaskActivity.this).build().show();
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

    @Override
    public void finish() {
        // Applies the bottom slide animations on every path that closes the screen through finish.
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.silde_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Photo picks are appended, since the picker was limited to
        // the free slots. A preview result replaces the list, since photos may have been deleted
        // there. Either photo result shows the grid, while a video pick hides it and shows the
        // thumbnail instead.
        if (resultCode == Activity.RESULT_OK) {
            //选择图库图片
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                // videoPath is cleared before the null check, so any OK result from the photo
                // picker drops a chosen video.
                videoPath = null;
                if (data == null) {
                    return;
                }
                gridView.setVisibility(View.VISIBLE);
                videoPickLayout.setVisibility(View.GONE);
                ArrayList<String> resultData = data.getStringArrayListExtra("SELECTED_PHOTOS");
                loadImageAdapter(resultData, true);
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                if (data == null) {
                    return;
                }
                gridView.setVisibility(View.GONE);
                videoPickLayout.setVisibility(View.VISIBLE);
                Uri videoUri = data.getData();
                // The picker returns a content Uri. Its DATA column gives the file path that the
                // uploader later reads.
                Cursor cursor = getContentResolver().query(videoUri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                        Bitmap thumbnail = BitmapUtil.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        BitmapUtil.imageViewResize(thumbnail,videoSnapView);
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            } else if (requestCode == PhotoPreview.REQUEST_CODE) {
                videoPath = null;
                gridView.setVisibility(View.VISIBLE);
                videoPickLayout.setVisibility(View.GONE);
                ArrayList<String> resultData = data.getStringArrayListExtra("SELECTED_PHOTOS");
                loadImageAdapter(resultData, false);
            } else if (requestCode == PublishGroupsActivity.GROUP_SELECT_TAG){
                selectedGroups = (List<GroupBean>) data.getSerializableExtra("GROUP_SELECT");
                if ( selectedGroups != null && selectedGroups.size() != 0){
                    // Group names are joined with 、 and the trailing one is removed, so groups A
                    // and B give "A、B". The selected groups only change groupTv here.
                    StringBuffer groups = new StringBuffer();
                    for (GroupBean groupBean : selectedGroups){
                        groups.append(groupBean.getStoryname()+"、");
                    }
                    groups.deleteCharAt(groups.length()-1);
                    groupTv.setText(groups.toString());
                }else {
                    showToastShortTime("未选择同步至任何圈子");
                }
            }
        }
    }

    /**
     * 加载图片
     */
    private byte[] loadFileAsByteArray(String imgPath) {
        // Reads the file into a buffer sized to its length with a single read call. On any
        // exception the stack trace is printed and the buffer is returned as it stands.
        File file = new File(imgPath);
        byte[] b = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(b);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 把图片Webp转bitmap
     */
    private Bitmap webpToBitmap(byte[] imageBytes) {
        // The one-element width and height arrays are out parameters that the native decoder
        // fills. The decoded bytes come four per pixel in A, R, G, B order. ByteBuffer reads
        // big-endian, so each group becomes one 0xAARRGGBB int, as Bitmap expects. A 100 by 50
        // image yields 20000 bytes and 5000 colors.
        int[] width = new int[]{0};
        int[] height = new int[]{0};
        byte[] decode = libwebp.WebPDecodeARGB(imageBytes, imageBytes.length, width, height);
        int[] colors = new int[decode.length / 4];
        ByteBuffer.wrap(decode).asIntBuffer().get(colors);
        return Bitmap.createBitmap(colors, width[0], height[0], Bitmap.Config.ARGB_8888);
    }

    /**
     * 上传的监视器，分配线程
     */
    public class UploadMonitor {
        /**
         * Local files of the batch. successPaths in finishCallback follow this order, because
         * subThreads is built from it.
         */
        private List<String> paths;//本地文件路径列表
        private List<UploadSubThread> subThreads = new ArrayList<>();//子线程列表
        /**
         * OSS tasks returned by the threads, kept so that a failure can cancel the uploads still
         * running.
         */
        private Set<OSSAsyncTask> taskSet = new HashSet<>();//正在执行的OSS上传任务
        private MonitorListener listener;//注册监听
        private boolean isVideo;//是否是视频
        /**
         * Set only when onSucceed is sent; once it is true, finishCallback ignores later calls.
         */
        private boolean reported;//是否已回调成功

        /*构造体*/
        public UploadMonitor(List<String> paths, boolean isVideo, MonitorListener listener) {
            // The constructor does all the preparation on the calling thread, including naming and
            // WebP conversion. Only execute starts network work.
            this.paths = paths;
            this.listener = listener;
            this.isVideo = isVideo;
            initSubThreads();
        }

        /*初始化执行线程*/
        private void initSubThreads() {
            // Builds one sub thread per path, in path order. Images are first checked for WebP and
            // may be swapped for a converted copy.
            if (paths != null && paths.size() > 0) {
                // 以时间为基准让文件名不会重复
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // 开始上传
                try {
                    for (String path : paths) {
                        String prefix =  isVideo ? "VIDEO_" : "IMAGE_";
                        String extension = isVideo ? ".mp4" : ".jpg";
                        // The name source is a prefix, the time to the second, a random number and
                        // the user id. (Math.random() * 9 + 1) * 1000 lies in [1000, 10000), so
                        // the cast gives 1000 to 9999, which keeps files named in the same second
                        // apart. The MD5 of this string plus .mp4 or .jpg becomes the OSS name.
                        String md5Str = prefix + sDateFormat.format(new Date()) + (int) ((Math.random() * 9 + 1) * 1000) + String.valueOf(UserManager.sharedInfo().getMyInfo().getUserid());
                        String fileName = Md5Util.getMD5(md5Str,true) + extension;//文件的文件名，存储在OSS服务器上的文件名
                        if (isVideo){//上传视频时
                            UploadSubThread subThread = new UploadSubThread(path,fileName,UploadMonitor.this);
                            subThreads.add(subThread);
                        }else if (!isVideo){//上传图片时
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // inJustDecodeBounds reads only the header, which is enough to learn
                            // outMimeType without decoding pixels.
                            options.inJustDecodeBounds = true;

                            BitmapFactory.decodeFile(path, options);
                            String type = options.outMimeType;
                            Log.d("image type -> ", String.valueOf(type));
                            // A WebP file is decoded through libwebp and written as a JPEG at
                            // quality 100 to a copy in the cache folder, which is uploaded instead;
                            // the user's file stays as it is. If the copy can't be written, the
                            // original is uploaded.
                            if ("image/webp".equals(type)) {
                                byte[] bytes = loadFileAsByteArray(path);
                                Bitmap bitmap = webpToBitmap(bytes);

                                // The copy is named after the OSS file name in the app cache, and
                                // any earlier file of that name is removed first.
                                File file = new File(getCacheDir(), fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                FileOutputStream out = null;
                                try {
                                    out = new FileOutputStream(file);
                                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                        out.flush();
                                        out.close();
                                        path = file.getAbsolutePath();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            UploadSubThread subThread = new UploadSubThread(path,fileName,UploadMonitor.this);
                            subThreads.add(subThread);
                        }
                    }
                } catch (NoSuchAlgorithmException e) {
                    // If getMD5 throws, onFailed is sent from the constructor, before execute.
                    // Threads already built for earlier paths still start if execute is called.
                    e.printStackTrace();
                    listener.onFailed();
                }
            }
        }
        /*执行方法*/
        public void execute(){
            // onStart is sent before any thread starts. With no sub threads nothing is started,
            // and neither onStart nor a result is sent.
            if (subThreads != null && subThreads.size()>0){
                listener.onStart();
                for (UploadSubThread thread : subThreads){
                    thread.start();
                }
            }
        }
        /*添加已执行的阿里云OSS上传任务*/
        public synchronized void addTask(OSSAsyncTask task){
            // Called from each sub thread, hence synchronized; a null task is skipped.
            if (task!=null){
                taskSet.add(task);
            }
        }
        /*子线程任务完成回调*/
        public synchronized void finishCallback(){
            // Every sub thread calls this when its upload ends, so it can run on several threads;
            // the calls take turns. onSucceed fires once, when every thread has finished normally.
            // The first abnormal thread found makes the whole batch a failure, and the remaining
            // OSS tasks are cancelled. Each failing thread reaches this method on its own, so
            // onFailed runs once per reported failure.
            if(paths != null && subThreads != null && !reported){
                List<String> successPaths = new ArrayList<>();
                boolean allFinish = true;
                boolean allSuccess = true;
                // The scan stops at the first thread that is still running or has failed. For
                // example, with three photos, after two have succeeded the third is unfinished, so
                // nothing is reported. When it succeeds, onSucceed gets all three names in path
                // order.
                for (UploadSubThread thread : subThreads){
                    if (thread.normal){
                        if (thread.finish == false){
                            allFinish = false;
                            break;
                        }
                        successPaths.add(thread.fileName);
                    }else {
                        allSuccess = false;
                        break;
                    }
                }
                /*不成功*/
                if(!allSuccess){
                    listener.onFailed();
                    for (OSSAsyncTask task : taskSet){
                        if (!task.isCanceled()){
                            task.cancel();
                        }
                    }
                }else {
                    if (allFinish){
                        reported = true;
                        listener.onSucceed(successPaths);
                    }
                }
            }
        }
    }
    /**
     * Callbacks from UploadMonitor. onStart comes from the thread calling execute. onFailed comes
     * from the constructor or from an upload thread. onSucceed receives the OSS file names, not
     * local paths.
     */
    interface MonitorListener {
        void onStart();//开始执行

        void onSucceed(List<String> fileNames);//全部成功

        void onFailed();//上传失败
    }

    /**
     * 异步执行的子线程
     */
    public class UploadSubThread extends Thread {
        /**
         * Local file to send; for a WebP image this is the JPEG copy in the cache.
         */
        private String imagePath;
        private String fileName;
        private UploadMonitor monitor;
        /**
         * finish starts false and normal starts true, so a thread counts as failed only after a
         * callback or an exception sets normal to false.
         */
        private boolean finish;//是否完成回调
        private boolean normal;//是否成功

        public UploadSubThread(String imagePath, String fileName, UploadMonitor monitor) {
            this.imagePath = imagePath;
            this.fileName = fileName;
            this.monitor = monitor;
            this.finish = false;
            this.normal = true;
        }

        @Override
        public void run() {
            // Starts an OSS upload under fileName. The call returns a task, and the outcome
            // arrives later through the listener, which records it before calling finishCallback.
            // An exception from the upload call itself is treated like a failed upload.
            try {
                OSSAsyncTask task = OssManager.instance().upload(fileName,imagePath, new OssManager.OSSHandleListener() {
                    @Override
                    public void onFail() {
                        finish = true;
                        normal = false;
                        if (monitor != null){
                            monitor.finishCallback();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        finish = true;
                        normal = true;
                        if (monitor != null){
                            monitor.finishCallback();
                        }
                    }
                    /*上传进度*/
                    @Override
                    public void progress(float progress) {

                    }
                });
                // The task is registered so the monitor can cancel it if another file fails.
                monitor.addTask(task);
            } catch (Exception e) {
                e.printStackTrace();
                finish = true;
                normal = false;
                if (monitor != null){
                    monitor.finishCallback();
                }
			}
        }
    }
}

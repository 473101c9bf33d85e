/*
 * Builds a compose screen where the user writes text, attaches up to nine photos or one video, or
 * reshares an existing post, then picks target groups and the sync and private switches before
 * publishing. Picker results arrive in onActivityResult and fill imagePaths or videoPath.
 * willUpload chooses an event type: 4 share, 2 video, 1 images or 3 text. For media it builds an
 * UploadMonitor that starts one UploadSubThread per file, each pushing to OSS under an MD5-derived
 * object name. The monitor's synchronized finishCallback gathers every thread's outcome and
 * reports once through MonitorListener, whose onSucceed hands the object names to upload. upload
 * joins those names, resolves group ids and calls FGRequest.publishStory; a 200 retCode finishes
 * the screen with RESULT_OK.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.content.ContentResolver;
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

public class PublishStoryActivity extends FGBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Cap used by the grid's add-cell test and by goToSelectPhotos to size the picker request;
     * goToSelectPhotos' guard and the adapter constructor use a literal 9, so changing the cap
     * means changing those as well.
     */
    private static final int MAX_PHOTO_SELECT = 9;

    private GridView gridView;
    private TextView groupTv;
    private EditText publishEt;
    private TextView textLeft;
    private SwitchButton privateSwitch;
    private SwitchButton syncSwitch;
    private TextView shareUserTv, shareContentTv;
    private ImageView shareImgView;
    private RelativeLayout wrapper;
    private RelativeLayout loadingLayout;
    private TextView loadingTv;
    private RelativeLayout shareLayout, shareVideoLayout, groupLayout, videoPickLayout;
    private ImageView videoSnapView;

    private RelativeLayout layoutGuide, layoutPublish;
    private TextView tv1, tv2, tv3;
    private PublishGridAdapter adapter;
    private PopupWindow mediaTypeWindow;
    /**
     * Filled in afterUI from the PUBLISH_SHARE_KEY extra; a non-null value puts the screen in
     * share mode, where eventType is 4 and willUpload ignores any attached media.
     */
    private StageBean shareStage;           //分享信息

    /**
     * Must differ from GROUP_SELECT_TAG and the PhotoPicker/PhotoPreview codes, since
     * onActivityResult dispatches on them.
     */
    private static final int REQUEST_CODE_VIDEO = 0x00C7;

    //gid
    public static final String GROUP_ID = "GROUP_ID";
    /**
     * When this extra is present, prepareUI also reads GROUP_ID and parses it with Long.parseLong,
     * so callers must supply it as a numeric string or the screen throws on creation.
     */
    public static final String GROUP_NAME = "GROUP_NAME";

    /**
     * Extra key for a Serializable StageBean to reshare; afterUI reads it and willUpload sends its
     * stage id.
     */
    public static final String PUBLISH_SHARE_KEY = "PUBLISH_SHARE";
    public static final int PUBLISH_RESULT_CODE = 0x0120;       //帖子编辑完成结果

    /**
     * Request code shared by the photo and the video permission requests; both permission
     * callbacks react only to this code.
     */
    private static final int READ_PERMISSION_CODE = 0x0137; //读取权限

    /**
     * Sent to the server as the post type: 1 images, 2 video, 3 text only, 4 share. afterUI sets 4
     * for shares, and willUpload sets 1, 2 or 3 just before uploading.
     */
    private int eventType = 1;
    private int isPrivate = 0;  //是否私密.0:不私密   1: 私密
    /**
     * Mirrors syncSwitch; starts at 1 because prepareUI checks the switch before registering its
     * listener, so the listener never sees that initial state.
     */
    private int isSync = 1;
    private double lon, lat;
    private String location;
    /**
     * Created lazily by loadImageAdapter and then reused, so code that reads it checks for null
     * before size; it holds local paths of the chosen photos.
     */
    private ArrayList<String> imagePaths = null;    //图片路径
    /**
     * Non-null means a video was picked. willUpload gives it priority over photos, and any photo
     * pick or preview result clears it.
     */
    private String videoPath = null;        //视频路径
    /**
     * Groups shown in groupTv and used as publish targets unless upload finds a GROUP_ID extra or
     * guide mode applies.
     */
    private List<GroupBean> selectedGroups;      //选择同步组

    static {
        // Loads the native webp library before any instance exists, so webpToBitmap can call
        // libwebp.WebPDecodeARGB.
        System.loadLibrary("webp");
    }


    /**
     * Looks up the views and wires the navigation bar: back finishes, and submit asks for
     * confirmation before willUpload. It also wires both switches, the photo grid, the photo/video
     * popup and the initial group choice. When the int extra "1" equals 1, it shows the guide
     * layout with three preset texts.
     */
    @Override
    protected void prepareUI() {
        // 退出键
        NavigationItem back = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0,
                20).setText("退出", 0).build();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 提交键
        NavigationItem submit = NavigationItem.Build(this).setText("发布", 20).build();
        submit.setOnClickListener(new PreventClickListener() {
            @Override
            protected void onPreventClick(View v) {
                AlertDialogUtil.AlertDialog(PublishStoryActivity.this, "发个圈", "确认发布？", new AlertDialogUtil.PositiveButton() {
                    @Override
                    public void PositiveOperation() {
                        willUpload();
                    }
                });
            }
        });

        NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(back).addRightItem(submit).setText("发个圈").setBackground(R.color.colorBlueTheme);
        // getColor(int, Theme) exists from API 23 (M); older devices fall back to the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            builder.setTextColor(getResources().getColor(R.color.white));
        }

        publishEt = findViewById(R.id.et_publish);
        publishEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts bytes in the platform default charset, which is UTF-8 on Android, not
                // characters: ten Chinese characters take 30 bytes and leave 994. willUpload
                // rejects text-only posts above 1024 by the same measure. textLeft is assigned a
                // few lines below, which works because the listener fires only on later edits.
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
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked groups come back in onActivityResult, which replaces selectedGroups
                // and the text of groupTv.
                Intent intent = new Intent(PublishStoryActivity.this, PublishGroupsActivity.class);
                // GROUP_SELECT_TAG must match the group case in onActivityResult.
                startActivityForResult(intent, PublishGroupsActivity.GROUP_SELECT_TAG);
            }
        });
        videoPickLayout = findViewById(R.id.layout_video_pick);
        videoSnapView = findViewById(R.id.iv_video_snap);
        shareLayout = findViewById(R.id.layout_share);
        shareVideoLayout = findViewById(R.id.layout_video);
        shareImgView = findViewById(R.id.iv_share);
        shareUserTv = findViewById(R.id.tv_share_user);
        shareContentTv = findViewById(R.id.tv_share_content);
        // The initial states are set before the listeners are attached, so the field defaults
        // isSync = 1 and isPrivate = 0 must agree with them.
        syncSwitch.setChecked(true);
        syncSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    isSync = 1;
                } else {
                    isSync = 0;
                }
            }
        });
        privateSwitch.setChecked(false);
        privateSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    isPrivate = 1;
                } else {
                    isPrivate = 0;
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With fewer than nine photos, the cell right after the last photo is the add
                // cell. With 3 photos, positions 0 to 2 open the preview and position 3 opens the
                // media popup. With 9 photos, every cell opens the preview, and with none, any tap
                // opens the popup.
                int size = imagePaths == null ? 0 : imagePaths.size();
                if (size == 0 || (position == size && (size < MAX_PHOTO_SELECT))) {
                    // wrapper is looked up after this listener is set; it is assigned by the time
                    // a click can arrive.
                    mediaTypeWindow.showAtLocation(wrapper, Gravity.BOTTOM, 0, 0);
                } else {
                    // The preview can delete photos; its result returns under
                    // PhotoPreview.REQUEST_CODE and replaces the whole list.
                    PhotoPreview.builder()
                            .setPhotos(imagePaths)
                            .setCurrentItem(position)
                            .setShowDeleteButton(true)
                            .start(PublishStoryActivity.this);
                }
            }
        });
        wrapper = findViewById(R.id.layout_wrapper);
        View mediaTypeView = View.inflate(this, R.layout.layout_media_type, null);
        mediaTypeView.findViewById(R.id.tv_photo).setOnClickListener(this);
        mediaTypeView.findViewById(R.id.tv_video).setOnClickListener(this);
        mediaTypeView.findViewById(R.id.view_bg).setOnClickListener(this);
        mediaTypeView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The popup spans the full width and the screen height minus the status bar, so its
        // view_bg backdrop covers the content; tapping the backdrop dismisses it through onClick.
        mediaTypeWindow = new PopupWindow(mediaTypeView, YoYoApp.screenWidth(), YoYoApp.screenHeight() - YoYoApp.statusHeight());
        mediaTypeWindow.setAnimationStyle(R.style.media_type_popup_animation);
        mediaTypeWindow.setOutsideTouchable(true);
        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.setOnClickListener(this);
        loadingTv = findViewById(R.id.tv_loading);
        String groupName = getIntent().getStringExtra(GROUP_NAME);
        // Opened from a group: that group is preselected. A missing GROUP_ID makes Long.parseLong
        // throw NumberFormatException here.
        if (groupName != null) {
            groupTv.setText(groupName);
            GroupBean bean = new GroupBean();
            bean.setStoryid(Long.parseLong(getIntent().getStringExtra(GROUP_ID)));
            bean.setStoryname(groupName);
            selectedGroups = new ArrayList<>();
            selectedGroups.add(bean);
        } else {
            // Otherwise a fixed default group id and name are preselected, so a publish always has
            // a target unless the group picker later returns an empty choice.
            List<GroupBean> groups = new ArrayList<>();
            GroupBean bean = new GroupBean();
            //默认圈子
            bean.setStoryid(17594L);
            bean.setStoryname("我们的家");
            groups.add(bean);
            selectedGroups = groups;
            groupTv.setText(bean.getStoryname());
        }

        // Guide mode: layoutGuide, layoutPublish and tv1 to tv3 are assigned only here, so
        // onClick's guide cases work only when this extra is 1.
        if (getIntent().getIntExtra("1", 0) == 1) {
            layoutGuide = findViewById(R.id.layout_guide);
            layoutPublish = findViewById(R.id.layout_publish);
            layoutGuide.setVisibility(View.VISIBLE);
            tv1 = findViewById(R.id.tv_1);
            tv2 = findViewById(R.id.tv_2);
            tv3 = findViewById(R.id.tv_3);
            tv1.setOnClickListener(this);
            tv2.setOnClickListener(this);
            tv3.setOnClickListener(this);
            findViewById(R.id.tv_confirm).setOnClickListener(this);
            findViewById(R.id.iv_publish).setOnClickListener(this);
        }


    }

    /**
     * Decides between normal compose and share mode and fills the share preview from the post or
     * from its inner shared content. It then applies the optional "path" extra, which adds one
     * photo, and the "album" extra, which opens the photo picker. It reads gridView and
     * shareLayout, which prepareUI looks up.
     */
    @Override
    protected void afterUI() {
        //分享
        shareStage = (StageBean) getIntent().getSerializableExtra(PUBLISH_SHARE_KEY);
        if (shareStage == null) {
            // Creating the adapter with an empty list makes the grid show only the add cell.
            loadImageAdapter(null, false);
            gridView.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else {
            eventType = 4;
            gridView.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            final StageBean story;
            // A post whose eventtype is 4 is itself a reshare, so the preview shows its inner
            // content; willUpload makes the same choice for the id it sends.
            if (shareStage.getEventtype() != 4) {
                story = shareStage;
            } else {
                story = shareStage.getSharedcontent();
                if (story == null) {
                    showToastLongTime("分享内容不可为空哦~~");
                    // Waits one second so the toast can be seen, then posts finish to the UI
                    // thread. The return also skips the "path" and "album" handling below.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            this.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }, 1000);
                    return;
                }
            }
            shareUserTv.setText("@" + story.getUsernickname());
            shareContentTv.setText(story.getStagecontent());
            // Image post: only the first source media is shown as the preview thumbnail; with no
            // media the image view is hidden.
            if (story.getEventtype() == 1) {
                shareVideoLayout.setVisibility(View.GONE);
                if (story.getSourceMedias() != null && story.getSourceMedias().length > 0) {
                    shareImgView.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(story.getSourceMedias()[0], 50, shareImgView, false);
                } else {
                    shareImgView.setVisibility(View.GONE);
                }
            } else if (story.getEventtype() == 2) {
                shareVideoLayout.setVisibility(View.VISIBLE);
                if (story.getSourceMedias() != null && story.getSourceMedias().length > 0) {
                    shareImgView.setVisibility(View.VISIBLE);
                    //获取视频快照
                    if (story.getSourceMedias().length > 0) {
                        // The first media key is appended to a fixed base URL to form the remote
                        // video address used for the thumbnail.
                        final String ossKey = "http://media.example/" + story.getSourceMedias()[0];
                        // The tag is set before the thread starts. The thread applies the bitmap
                        // only while the view is still tagged with this key, so a later retag
                        // stops a stale image.
                        shareImgView.setTag(ossKey);
                        // Thumbnail extraction from a remote video runs off the main thread;
                        // setImageBitmap is posted back through the view.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap bitmap = BitmapUtil.createVideoThumbnail(ossKey, MediaStore.Images.Thumbnails.MINI_KIND);
                                if (bitmap == null) {
                                    return;
                                }
                                //校验tag
                                if (shareImgView.getTag() == null) return;
                                if (shareImgView.getTag().equals(ossKey)) {
                                    shareImgView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            shareImgView.setImageBitmap(bitmap);
                                        }
                                    });

                                }
                            }
                        }).start();


                    }
                } else {
                    shareImgView.setVisibility(View.GONE);
                }
            } else {
                // Any other post type, for example text only, gets no media preview.
                shareVideoLayout.setVisibility(View.GONE);
                shareImgView.setVisibility(View.GONE);
            }
        }

        //加载照片
        String path = getIntent().getStringExtra("path");
        // The "path" extra appends one photo to the list that loadImageAdapter has already
        // created.
        if (path != null) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            loadImageAdapter(paths, true);
        }
        //本地图集
        if (getIntent().getBooleanExtra("album", false)) {
            // The "album" extra opens the picker directly, without the permission check that the
            // popup's photo item makes.
            goToSelectPhotos();
        }
    }


    /**
     * Handles clicks from the media popup, the loading overlay, the guide bubbles, the guide
     * confirm button and the guide publish image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Guide confirm moves on to the publish layout only once the text box is
                // non-empty.
                if (!publishEt.getText().toString().equals("")) {
                    layoutGuide.setVisibility(View.GONE);
                    layoutPublish.setVisibility(View.VISIBLE);
                } else {
                    showToastShortTime("您还没有选择文字");
                }
                break;
            case R.id.tv_photo:
                mediaTypeWindow.dismiss();
                String[] params = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // After a grant, onPermissionsGranted reopens the media popup rather than the
                // picker, so the user taps photo or video again.
                if (PermissionUtil.checkPermission(this, params)) {
                    goToSelectPhotos();
                } else {
                    PermissionUtil.requestPermission(this, "获取权限进行选取图片", READ_PERMISSION_CODE, params);
                }
                break;
            case R.id.tv_video:
                mediaTypeWindow.dismiss();
                String[] params1 = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                if (PermissionUtil.checkPermission(this, params1)) {
                    goToSelectVideo();
                } else {
                    PermissionUtil.requestPermission(this, "获取权限进行选取视频", READ_PERMISSION_CODE, params1);
                }
                break;
            // The backdrop and the cancel item both only dismiss the popup.
            case R.id.view_bg:
                if (mediaTypeWindow.isShowing()) {
                    mediaTypeWindow.dismiss();
                }
                break;
            case R.id.tv_cancel:
                if (mediaTypeWindow.isShowing()) {
                    mediaTypeWindow.dismiss();
                }
                break;
            case R.id.tv_1:
                // Each bubble fills the text box, which also updates the byte counter, and marks
                // itself selected while resetting the other two.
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
            case R.id.iv_publish:
                // The guide's publish image goes straight to willUpload, without the confirmation
                // dialog that the navigation bar's submit shows.
                willUpload();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the picker only for the remaining slots: with 4 photos chosen it allows 5. The picked
     * photos are appended in onActivityResult.
     */
    private void goToSelectPhotos() {
        int size = imagePaths == null ? 0 : imagePaths.size();
        // At nine photos a toast is shown and the picker is not opened.
        if (size >= 9) {
            showToastShortTime("最多选择9张图片!");
            return;
        }
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder()
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(true);
        int satisfyCount = MAX_PHOTO_SELECT - size;
        builder.setPhotoCount(satisfyCount);
        builder.start(this, PhotoPicker.REQUEST_CODE);
    }

    private void goToSelectVideo() {
        // Only one video is allowed; the picker stays closed until a photo pick or preview result
        // clears videoPath.
        if (videoPath != null) {
            showToastShortTime("最多选择1个视频!");
            return;
        }
        // A device check picks ACTION_GET_CONTENT instead of ACTION_PICK. Both target the external
        // video content URI and return under REQUEST_CODE_VIDEO.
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

    /**
     * 加载快照
     *
     * @param paths     内容
     * @param isAddItem 是否为追加
     */
    private void loadImageAdapter(ArrayList<String> paths, boolean isAddItem) {

        // When isAddItem is false the list is replaced, and when true it is appended. The same
        // list instance is always passed to adapter.setList.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        if (!isAddItem) {
            // Replace mode serves the preview result, which returns the full remaining list, and
            // the initial empty load in afterUI.
            imagePaths.clear();
        }
        if (paths != null) {
            imagePaths.addAll(paths);
        }
        if (adapter == null) {
            // The adapter is built once, with a capacity of 9, and attached to the grid; later
            // calls only pass it the list.
            adapter = new PublishGridAdapter(this, 9);
            gridView.setAdapter(adapter);
        }
        adapter.setList(imagePaths);
    }

    /**
     * 上传媒体后发布
     */
    private void willUpload() {
        //start loading
        loadingLayout.setVisibility(View.VISIBLE);
        // Share mode is checked first, so photos or a video picked while sharing are never
        // uploaded.
        if (eventType == 4) {
            loadingTv.setText("分享中,稍后片刻...");
            // Without share data the overlay stays up for 500 ms while the toast shows, then the
            // screen closes.
            if (shareStage == null) {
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
            }
            List<String> data = new ArrayList<>(1);
            // A share sends one stage id as its path list: the shared post's own id, or the inner
            // content's id when the post is itself a reshare.
            if (shareStage.getEventtype() != 4) {
                data.add(String.valueOf(shareStage.getStageid()));

            } else {
                final StageBean story = shareStage.getSharedcontent();
                if (story == null) {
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
                }
                data.add(String.valueOf(story.getStageid()));
            }
            upload(data);
            return;
        }
        // A video takes precedence over photos. eventType is set here so that upload sends the
        // type matching the uploaded media.
        if (videoPath != null && !"".equals(videoPath)) {
            eventType = 2;
            List<String> paths = Collections.singletonList(videoPath);
            loadingTv.setText("上传中,稍后片刻...");
            // With isVideo true the object name gets a .mp4 extension. These callbacks may run off
            // the main thread, so UI work is posted, and onSucceed calls upload, which posts its
            // own UI updates.
            UploadMonitor monitor = new UploadMonitor(paths, true, new MonitorListener() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingTv.setText("视频上传中,稍后片刻...");
                        }
                    });
                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            showToastShortTime("视频上传失败，请检查网络");
                        }
                    });
                }

                @Override
                public void onSucceed(List<String> datas) {
                    upload(datas);
                }
            });
            // execute does nothing if no sub threads were built, for example when naming failed
            // and onFailed was already raised.
            monitor.execute();
        } else if (imagePaths != null && imagePaths.size() > 0) {
            eventType = 1;
            // Each photo becomes its own sub thread; a WebP photo is converted to JPEG first,
            // inside UploadMonitor.
            UploadMonitor monitor = new UploadMonitor(imagePaths, false, new MonitorListener() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingTv.setText("图片上传中,稍后片刻...");
                        }
                    });
                }

                @Override
                public void onFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                            showToastShortTime("图片上传失败，请检查网络");
                        }
                    });
                }

                @Override
                public void onSucceed(List<String> datas) {
                    upload(datas);
                }
            });
            monitor.execute();
        } else {
            // Text only: empty text or more than 1024 bytes is rejected and the overlay is hidden;
            // upload(null) sends no path list.
            eventType = 3;
            String content = publishEt.getText().toString();
            if ("".equals(content)) {
                loadingLayout.setVisibility(View.GONE);
                showToastShortTime("内容不可为空!");
                return;
            }
            int length = content.getBytes().length;
            if (length > 1024) {
                loadingLayout.setVisibility(View.GONE);
                showToastShortTime("字数过多，请检查后再试");
                return;
            }
            upload(null);
        }
    }

    /**
     * 开始上传 更新loading状态
     */
    private void upload(final List<String> data) {
        // upload can run on an upload thread through onSucceed, so the loading text is changed on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingTv.setText("上传中,稍后片刻...");
            }
        });

        // Without a token nothing is sent and the overlay is hidden.
        String token = UserManager.sharedInfo().getToken();
        if (token == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            showToastShortTime("身份信息验证失败\n请重新登录");
            return;
        }
        String content = publishEt.getText().toString();
        String gid = getIntent().getStringExtra(GROUP_ID);
        List<Long> selectGid = null;
        // Target precedence starts with an explicit GROUP_ID extra; the literal value "GROUP_ID"
        // counts as absent, and a parsed 0 leaves the group list null.
        if (gid != null && !gid.equals("GROUP_ID")) {
            Long groupId = Long.parseLong(gid);
            if (groupId != 0)
                selectGid = Collections.singletonList(groupId);
        } else {
            // In guide mode every cached group with relationlevel 3 or higher becomes a target:
            // cached levels 1, 3 and 5 give two ids. Otherwise the ids come from selectedGroups,
            // and an empty selection sends null.
            if (getIntent().getIntExtra("1", 0) == 1) {
                List<GroupBean> groups = UserManager.sharedInfo().getGroups();
                List<GroupBean> filteredGroups = new ArrayList<>();
                for (GroupBean groupBean : groups) {
                    if (groupBean.getRelationlevel() >= 3)
                        filteredGroups.add(groupBean);
                }
                selectGid = new ArrayList<>();
                for (GroupBean gb : filteredGroups) {
                    selectGid.add(gb.getStoryid());
                }
            } else {
                if (selectedGroups != null && selectedGroups.size() > 0) {
                    selectGid = new ArrayList<>();
                    for (GroupBean groupBean : selectedGroups) {
                        selectGid.add(groupBean.getStoryid());
                    }
                }
            }
        }


        String paths = null;
        // Object names are joined with commas, and deleteLastChar is called after the loop to
        // remove the final separator: ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg". Null or empty data
        // leaves paths null.
        if (data != null && data.size() > 0) {
            FGStringBuilder builder = FGStringBuilder.getFormat();
            for (int i = 0; i < data.size(); i++) {
                builder.append(data.get(i) + ",");
            }
            builder.deleteLastChar();
            paths = builder.build();
        }
        try {
            // The text is URL-encoded as UTF-8 before sending. lon, lat and location are passed as
            // the fields currently hold them.
            FGRequest.publishStory(token, URLEncoder.encode(content, "utf-8"), eventType, selectGid, paths, isSync,
                    isPrivate, lon, lat, location, new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            // The overlay is hidden on the UI thread because the callback may
                            // arrive on another thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                            });
                            showToastLongTime("发布失败,请重试!");
                        }

                        @Override
                        public void netSuccess(String data) {
                            int code = ResponseBean.responseForString(data).getRetCode();
                            // 200 means success, any other code fails as netFailed does.
                            // The 300 ms delay lets the toast show before finishing with
                            // RESULT_OK and "result"=true.
                            if (code == 200) {
                                showToastShortTime("发布成功!");
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingLayout.setVisibility(View.GONE);
                                                Intent intent = new Intent();
                                                intent.putExtra("result", true);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });
                                        this.cancel();
                                    }
                                }, 300);
                            } else {
                                // Any non-200 code takes the same path as a network failure, so
                                // the overlay is hidden and the user can retry.
                                netFailed();
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showToastShortTime("数据处理异常，请重试");
        }
    }


    /**
     * Every call made through this activity's startActivityForResult gets the bottom slide
     * transition, including the group and video pickers.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.silde_bottom_out);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == READ_PERMISSION_CODE) {
            // A grant reopens the media popup so the user can choose photo or video again.
            mediaTypeWindow.showAtLocation(wrapper, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == READ_PERMISSION_CODE) {
            // A denial offers a shortcut to the app settings screen through AppSettingsDialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("权限不足");
            builder.setMessage("读取数据权限被拒绝");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AppSettingsDialog.Builder(PublishStoryActivity.this).build().show();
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
        // Every close path, including back, success and error timers, goes through this override
        // and gets the same slide transition.
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.silde_bottom_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers change nothing, so the current photos, video and groups stay
        // as they were.
        if (resultCode != RESULT_OK) return;

        ArrayList<String> selectedPhotos;
        switch (requestCode) {
            case PublishGroupsActivity.GROUP_SELECT_TAG:
                //选择组 返回
                selectedGroups = (List<GroupBean>) data.getSerializableExtra("GROUP_SELECT");
                // An empty return leaves selectedGroups empty while groupTv keeps its old text,
                // and upload then sends no group list unless GROUP_ID was given.
                if (selectedGroups == null || selectedGroups.size() == 0) {
                    showToastShortTime("未选择同步至任何圈子");
                } else {
                    // Names are joined with a separator and the trailing one is removed: groups A
                    // and B show as "A、B".
                    StringBuffer buffer = new StringBuffer();
                    for (GroupBean group : selectedGroups) {
                        buffer.append(group.getStoryname() + "、");
                    }
                    buffer.deleteCharAt(buffer.length() - 1);
                    groupTv.setText(buffer.toString());
                }
                break;
            case REQUEST_CODE_VIDEO:
                if (data == null) {
                    return;
                }
                // Switches the form to video mode before the path is read. imagePaths is not
                // cleared, but willUpload prefers the video.
                gridView.setVisibility(View.GONE);
                videoPickLayout.setVisibility(View.VISIBLE);
                Uri uri = data.getData();
                ContentResolver contentResolver = this.getContentResolver();
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
                        // "_data" is the file-path column of the media row. A provider without it
                        // gives no path, and the row is read as no video.
                        int columnIndex = cursor.getColumnIndexOrThrow("_data");
                        videoPath = cursor.getString(columnIndex);
                        //获取快照
                        Bitmap bitmap = BitmapUtil.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        BitmapUtil.imageViewResize(bitmap, videoSnapView);
                    }
                    // The cursor is closed whether or not a path was found.
                    cursor.close();
                }
                break;
            case PhotoPicker.REQUEST_CODE:
                // A photo pick drops any chosen video, and the new photos are appended to the
                // existing ones.
                videoPath = null;
                if (data == null) {
                    return;
                }
                gridView.setVisibility(View.VISIBLE);
                videoPickLayout.setVisibility(View.GONE);
                //已选择photo
                ArrayList<String> addPhotos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                loadImageAdapter(addPhotos, true);
                break;
            case PhotoPreview.REQUEST_CODE:
                // The preview returns the photos left after deletions, so they replace the list
                // instead of being appended.
                videoPath = null;
                selectedPhotos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                gridView.setVisibility(View.VISIBLE);
                videoPickLayout.setVisibility(View.GONE);
                loadImageAdapter(selectedPhotos, false);
                break;
            default:
        }
    }


    /**
     * Sizes a buffer from file.length(), cast to int, and fills it with one read call. Exceptions
     * are printed and the buffer is still returned.
     */
    private byte[] loadFileAsByteArray(final String filePath) {
        byte[] buff = null;
        File file = new File(filePath);
        int size = (int) file.length();
        buff = new byte[size];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(buff);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff;
    }

    /**
     * libwebp decodes to bytes in A,R,G,B order and writes the dimensions into the one-element
     * arrays. Wrapping those bytes in a default big-endian IntBuffer packs each pixel as
     * 0xAARRGGBB, the int layout Bitmap expects for ARGB_8888. A 100×50 image gives 20000 bytes,
     * which make 5000 ints.
     */
    private Bitmap webpToBitmap(byte[] data) {
        int[] width = {0};
        int[] height = {0};
        byte[] result = libwebp.WebPDecodeARGB(data, data.length, width, height);

        int argb[] = new int[result.length / 4];
        ByteBuffer.wrap(result).asIntBuffer().get(argb);

        //选择Config
        return Bitmap.createBitmap(argb, width[0], height[0], Bitmap.Config.ARGB_8888);
    }


    /**
     * onStart runs from execute before any thread starts. finishCallback raises onFailed or
     * onSucceed at most once, passing object names in the order of the paths.
     */
    interface MonitorListener {

        void onStart();

        void onFailed();

        void onSucceed(List<String> data);

    }


    @Override
    protected int bindLayoutId() {
        return R.layout.activity_publish_story;
    }


    //监视类
    public class UploadMonitor {
        /**
         * Owns one sub thread per path, in path order, and collects their results. taskSet holds
         * the OSS tasks they register, so a failure can cancel the rest.
         */
        private List<UploadSubThread> subThreads = new ArrayList<>();
        /**
         * Written through the synchronized addTask and read in the synchronized finishCallback, so
         * both access the set under the monitor's lock.
         */
        private Set<OSSAsyncTask> taskSet = new HashSet<>();
        private List<String> paths;
        private MonitorListener listener;
        private boolean isVideo;
        /**
         * Every thread calls finishCallback when done, so this flag keeps the listener from
         * hearing about the outcome more than once.
         */
        private boolean reported;

        public UploadMonitor(List<String> paths, boolean isVideo, MonitorListener listener) {
            this.paths = paths;
            this.listener = listener;
            this.isVideo = isVideo;
            initSubThreads();
        }

        /**
         * Builds each object name from the MD5 of a type prefix, a timestamp to the second, a
         * random integer and the user id, plus an extension. The random part maps [0, 1) through
         * 9x + 1 to [1, 10), then times 1000 and truncation gives 1000 to 9999.
         */
        private void initSubThreads() {
            if (paths == null || paths.size() <= 0) {
                return;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                for (String path : paths) {
                    String fileName = Md5Util.getMD5((isVideo ? "VIDEO_" : "IMAGE_") + formatter.format(new Date()) + (((int) (1000 * (9 * Math.random() + 1)))) + String.valueOf(UserManager.sharedInfo().getMyInfo
                            ().getUserid()), true) + (isVideo ? ".mp4" : ".jpg");
                    String filePath = path;
                    // Videos are uploaded from their picked path without any conversion.
                    if (isVideo) {
                        UploadSubThread thread = new UploadSubThread(filePath, fileName, this);
                        subThreads.add(thread);
                    } else {
                        //判断文件格式
                        if (!isVideo) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // inJustDecodeBounds reads only the header, so outMimeType gives the
                            // format without allocating pixels.
                            BitmapFactory.decodeFile(filePath, options);
                            String type = options.outMimeType;
                            Log.d("image type -> ", String.valueOf(type));
                            // A WebP pick is decoded through libwebp and re-encoded as JPEG at
                            // quality 100 into the app's cache under the object name, so the
                            // uploaded bytes match the ".jpg" name and the picked file stays as it is.
                            if ("image/webp".equals(type)) {
                                //ConvertBitmapToJPG
                                byte[] bytes = loadFileAsByteArray(filePath);
                                Bitmap bitmap = webpToBitmap(bytes);
                                File f = new File(getCacheDir(), fileName);
                                if (f.exists()) {
                                    f.delete();
                                }
                                try {
                                    FileOutputStream out = new FileOutputStream(f);
                                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                        out.flush();
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The upload now reads the cache copy instead of the picked file.
                                filePath = f.getAbsolutePath();
                            }
                        }

                        UploadSubThread thread = new UploadSubThread(filePath, fileName, this);
                        subThreads.add(thread);
                    }

                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // A failure here happens inside the constructor, so onFailed reaches the listener
                // before execute is ever called.
                listener.onFailed();
            }

        }

        /**
         * Calls onStart on the caller's thread, then starts every sub thread, so all files upload
         * concurrently.
         */
        public void execute() {
            if (subThreads == null || subThreads.size() <= 0) {
                return;
            }
            listener.onStart();
            for (UploadSubThread uploadSubThread : subThreads) {
                uploadSubThread.start();
            }
        }

        /**
         * Called by each thread once OssManager returns its task; a null task is ignored.
         */
        public synchronized void addTask(OSSAsyncTask task) {
            if (task == null) return;
            taskSet.add(task);
        }

        //回调
        public synchronized void finishCallback() {
            // Threads are checked in path order, and the scan stops at the first failed or
            // unfinished one. With three uploads, if the second finishes first the scan stops at
            // the first and waits; once all three are done the names are collected in order and
            // onSucceed fires.
            if (paths == null || subThreads == null || reported) {
                return;
            }
            boolean finish = true;
            boolean normal = true;
            List<String> filenames = new ArrayList<>();
            for (UploadSubThread s : subThreads) {
                if (!s.normal) {
                    //异常
                    normal = false;
                    break;
                }
                if (s.finish) {
                    filenames.add(s.fileName);
                } else {
                    finish = false;
                    break;
                }
            }
            // On failure, every task registered so far that is not yet cancelled is cancelled,
            // after onFailed has been raised.
            if (!normal) {
                reported = true;
                listener.onFailed();
                //cancel所有任务
                for (OSSAsyncTask task : taskSet) {
                    if (!task.isCanceled())
                        task.cancel();
                }
                return;
            }
            if (!finish) {
                return;
            }
            //完成
            reported = true;
            // reported is set before the callback, so later or repeated finishCallback calls
            // return early.
            listener.onSucceed(filenames);

        }

    }

    //子线程，后台上传oss
    public class UploadSubThread extends Thread {
        /**
         * Uploads one file to OSS under its object name. It records finish and normal, which the
         * monitor reads in finishCallback to decide the overall outcome.
         */
        private UploadMonitor monitor;
        private boolean finish;
        private String imagePath;
        private String fileName;
        private boolean normal;

        public UploadSubThread(String path, String fileName, UploadMonitor monitor) {
            this.imagePath = path;
            this.fileName = fileName;
            this.monitor = monitor;
            this.finish = false;
            this.normal = true;
        }

        @Override
        public void run() {
            try {
                // OssManager.upload returns a task right away. Its callbacks mark this thread done
                // and successful or failed, then ask the monitor to re-evaluate.
                OSSAsyncTask task = OssManager.instance().upload(fileName, imagePath, new OssManager.OSSHandleListener() {

                    @Override
                    public void onFail() {
                        finish = true;
                        normal = false;
                        if (monitor != null) {
                            monitor.finishCallback();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        finish = true;
                        normal = true;
                        if (monitor != null) {
                            monitor.finishCallback();
                        }

                    }

                    @Override
                    public void progress(float percent) {

                    }
                });
                // Registers the task so a failure in another thread can cancel it.
                monitor.addTask(task);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from starting the upload counts as a failed file, so the monitor
                // reports failure once the earlier files in order have finished.
                finish = true;
                normal = false;
                if (monitor != null) {
                    monitor.finishCallback();
                }
            }
        }
    }
}

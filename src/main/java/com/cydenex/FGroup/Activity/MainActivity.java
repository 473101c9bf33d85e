/*
 * Hosts four tab pages in a ViewPager under a bottom tab bar, plus a publish bottom sheet whose
 * text, camera and album choices all lead to PublishStoryActivity. afterUI asks for storage
 * permissions, and once they are held config() either sends the user to UserLoginActivity or logs
 * into IM with the stored user id. A later USER_KEY_LOGIN change from UserManager triggers the
 * same IM login. A camera capture writes to the Uri kept in fileUri, which onActivityResult turns
 * into a path for sendImage to check before publishing. The back key needs two presses within two
 * seconds to move the task to the background.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.cydenex.FGroup.Adapter.GuideListener;
import com.cydenex.FGroup.Bean.CustomMessage;
import com.cydenex.FGroup.Bean.MessageFactory;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Fragment.GroupFragment;
import com.cydenex.FGroup.Fragment.LatestFragment;
import com.cydenex.FGroup.Fragment.MeFragment;
import com.cydenex.FGroup.Fragment.MeetFragment;
import com.cydenex.FGroup.Manager.IManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.Manager.VersionManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FileUtil;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.Util.PushUtil;
import com.cydenex.FGroup.View.MyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends FGBaseActivity implements Observer, View.OnClickListener, EasyPermissions.PermissionCallbacks, TIMCallBack, GuideListener {

    /**
     * Boolean intent extra: when true, config() opens the login screen even if a profile and token
     * are already stored.
     */
    public static final String LOGIN_KEY = "LOGIN";
    private ImageView imgLatest, imgGroup, imgMeet, imgMe;
    private TextView txtLatest, txtGroup, txtMeet, txtMe;
    private MyViewPager viewPager;
    /**
     * List order fixes the page indices used by onClick and showGuide: 0 latest, 1 meet, 2 group,
     * 3 me.
     */
    private List<Fragment> fragments;
    private BottomSheetDialog dialog;
    /**
     * Permission request codes come back through EasyPermissions to onPermissionsGranted, which
     * singles out only CAMERA_PERMISSION_CODE; any other granted code runs config().
     */
    private static final int CAMERA_PERMISSION_CODE = 0x79;
    private static final int STORAGE_PERMISSION_CODE = 0xB5;
    /**
     * The only request code onActivityResult acts on.
     */
    private static final int CAMERA_REQUEST_CODE = 100;

    private static final String FILE_PATH = "/sdcard/syscamera.jpg";
    /**
     * Set by willOpenCamera just before the camera launches and read in onActivityResult; each
     * capture attempt overwrites it.
     */
    private Uri fileUri;
    /**
     * Limits the VersionManager check to the first afterUI run of this instance; later runs from
     * onNewIntent or permission grants skip it.
     */
    private boolean checkVersion = false;
    @Override
    public void prepareUI() {
        findViewById(R.id.layout_latest).setOnClickListener(this);
        findViewById(R.id.layout_meet).setOnClickListener(this);
        findViewById(R.id.layout_group).setOnClickListener(this);
        findViewById(R.id.layout_me).setOnClickListener(this);

        findViewById(R.id.img_publish).setOnClickListener(this);

        imgLatest = findViewById(R.id.img_latest);
        imgMeet = findViewById(R.id.img_meet);
        imgGroup = findViewById(R.id.img_group);
        imgMe = findViewById(R.id.img_me);

        txtLatest = findViewById(R.id.txt_latest);
        txtMeet = findViewById(R.id.txt_meet);
        txtGroup = findViewById(R.id.txt_group);
        txtMe = findViewById(R.id.txt_me);

        viewPager = findViewById(R.id.vp_latest);

        fragments = new ArrayList<>();
        fragments.add(new LatestFragment());
        fragments.add(new MeetFragment());
        fragments.add(new GroupFragment());
        fragments.add(new MeFragment());

        // getItem hands back the pre-built instances from fragments instead of creating new ones,
        // so the pager always shows these same four objects.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With four pages, a limit of 3 keeps every page alive, because any page is at most three
        // positions from any other.
        viewPager.setOffscreenPageLimit(3);

        // Initial look matches page 0: the latest tab gets its selected icon and blue text, and
        // the others get their unselected forms.
        imgLatest.setImageResource(R.mipmap.tab_latest);
        imgMeet.setImageResource(R.mipmap.tab_unmeet);
        imgGroup.setImageResource(R.mipmap.tab_ungroup);
        imgMe.setImageResource(R.mipmap.tab_unme);

        txtLatest.setTextColor(getResources().getColor(R.color.textBlue));
        txtMeet.setTextColor(getResources().getColor(R.color.textGrey));
        txtGroup.setTextColor(getResources().getColor(R.color.textGrey));
        txtMe.setTextColor(getResources().getColor(R.color.textGrey));

        // The publish sheet is built once and reused; its three rows route to onClick, while the
        // close icon dismisses through its own listener.
        dialog = new BottomSheetDialog(this);
        View publishView = View.inflate(this, R.layout.layout_publish, null);
        LinearLayout layoutText = publishView.findViewById(R.id.layout_text);
        LinearLayout layoutCamera = publishView.findViewById(R.id.layout_camera);
        LinearLayout layoutAlbum = publishView.findViewById(R.id.layout_album);

        layoutText.setOnClickListener(this);
        layoutCamera.setOnClickListener(this);
        layoutAlbum.setOnClickListener(this);
        dialog.setContentView(publishView);
        publishView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resets all four tabs to unselected. Each tab branch calls it before highlighting its own
     * tab, so only one tab looks selected at a time.
     */
    private void clear() {
        imgLatest.setImageResource(R.mipmap.tab_unlatest);
        imgMeet.setImageResource(R.mipmap.tab_unmeet);
        imgGroup.setImageResource(R.mipmap.tab_ungroup);
        imgMe.setImageResource(R.mipmap.tab_unme);

        txtLatest.setTextColor(getResources().getColor(R.color.textGrey));
        txtMeet.setTextColor(getResources().getColor(R.color.textGrey));
        txtGroup.setTextColor(getResources().getColor(R.color.textGrey));
        txtMe.setTextColor(getResources().getColor(R.color.textGrey));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_latest:
                clear();
                imgLatest.setImageResource(R.mipmap.tab_latest);
                txtLatest.setTextColor(getResources().getColor(R.color.textBlue));
                viewPager.setCurrentItem(0);
                break;
            case R.id.layout_group:
                clear();
                imgGroup.setImageResource(R.mipmap.tab_group);
                txtGroup.setTextColor(getResources().getColor(R.color.textBlue));
                viewPager.setCurrentItem(2);
                break;
            case R.id.layout_meet:
                // The meet tab switches only when a user profile is loaded; otherwise a toast
                // appears and the current tab stays highlighted.
                if (UserManager.sharedInfo().getMyInfo() != null) {
                    clear();
                    imgMeet.setImageResource(R.mipmap.tab_meet);
                    txtMeet.setTextColor(getResources().getColor(R.color.textBlue));
                    viewPager.setCurrentItem(1);
                }else {
                    showToastShortTime("请先登录");
                }
                break;
            case R.id.layout_me:
                clear();
                imgMe.setImageResource(R.mipmap.tab_me);
                txtMe.setTextColor(getResources().getColor(R.color.textBlue));
                viewPager.setCurrentItem(3);
                break;
            case R.id.img_publish:
                dialog.show();
                break;
            case R.id.iv_close:
                dialog.dismiss();
                break;
            case R.id.layout_text:
                {
                    dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, PublishStoryActivity.class);
                        // PUBLISH_RESULT_CODE produces no action in onActivityResult, which only
                        // handles the camera code.
                        startActivityForResult(intent, PublishStoryActivity.PUBLISH_RESULT_CODE);
                }
                break;
            case R.id.layout_camera:
                {
                    dialog.dismiss();
                        // This first check covers camera and write storage only. willOpenCamera
                        // checks read storage as well and requests all three itself if any is
                        // missing.
                        String[] cameraPerms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (PermissionUtil.checkPermission(MainActivity.this, cameraPerms)) {
                            willOpenCamera();
                        } else {
                            PermissionUtil.requestPermission(MainActivity.this, "获取权限进行选取图片", CAMERA_PERMISSION_CODE, cameraPerms);
                        }
                }
                break;
            case R.id.layout_album:
                {
                    dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, PublishStoryActivity.class);
                        // Same screen as the text choice, with the boolean extra "album" set to
                        // true.
                        intent.putExtra("album", true);
                        startActivityForResult(intent, PublishStoryActivity.PUBLISH_RESULT_CODE);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Inserts an empty row into the MediaStore images table: the external collection when storage
     * is mounted, the internal one otherwise. It returns the new content Uri, or null if the
     * insert fails.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)) {
            return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return this.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }
    /**
     * Needs camera, write and read storage. It stops silently when no app can handle
     * ACTION_IMAGE_CAPTURE or no temp file can be made, and otherwise launches the camera with
     * EXTRA_OUTPUT pointing at fileUri.
     */
    public void willOpenCamera() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        if (PermissionUtil.checkPermission(MainActivity.this, permissions)) {
            if (!FileUtil.isExternalStorageWritable()) {
                showToastLongTime("外部存储不存在!");
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
                if (tempFile != null) {
                    // API 28+ uses an empty MediaStore row with a write grant; the temp file only
                    // serves as the null check there. API 24–27 inserts a row whose DATA column is
                    // the temp file's path. Older versions pass a file Uri straight to the camera.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        fileUri = createImageUri();
                        if (fileUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        }
                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                        fileUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        fileUri = Uri.fromFile(tempFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }
                }
            }
        } else {
            PermissionUtil.requestPermission(MainActivity.this, "获取相机权限进行拍摄", CAMERA_PERMISSION_CODE, permissions);
        }
    }
    /**
     * Decoding with inJustDecodeBounds reads only the header to fill outWidth, without allocating
     * pixels.
     */
    public void sendImage(String picPath) {
        File file = new File(picPath);
        if (file.exists()) {
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, bfo);
            // Rejected as missing only when the file is zero bytes and no width was decoded. The
            // size limit is 10,485,760 bytes, so a 12,000,000-byte photo gets the size toast, and
            // anything at or under the limit goes to PublishStoryActivity through the "path"
            // extra.
            if (file.length() == 0 && bfo.outWidth == 0)
                Toast.makeText(MainActivity.this, "文件不存在!", Toast.LENGTH_SHORT).show();
            else if (file.length() > 1024 * 1024 * 10) {
                Toast.makeText(MainActivity.this,"文件规格太大!",Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MainActivity.this, PublishStoryActivity.class);
                intent.putExtra("path", picPath);
                startActivityForResult(intent, PublishStoryActivity.PUBLISH_RESULT_CODE);
            }
        } else {
            Toast.makeText(MainActivity.this, "文件不存在!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs after layout and again from onNewIntent. Without storage permissions, config() waits
     * for onPermissionsGranted. java.util.Observable ignores adding an observer that is already
     * registered, so repeated runs do not add duplicates.
     */
    @Override
    public void afterUI() {
        String[] rwPerms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtil.checkPermission(this, rwPerms)) {
            PermissionUtil.requestPermission(this, "请给予权限进行读写", STORAGE_PERMISSION_CODE, rwPerms);
        } else {
            config();
        }
        if (!checkVersion) {
            VersionManager.manager().checkVersion(this);
        }
        checkVersion = true;
        PushUtil.clearNotification();
        MessageEvent.getInstance().addObserver(this);
    }
    /**
     * Applies the user config and registers the login listener before deciding between the login
     * screen and IM login.
     */
    private void config() {
        IManager.userConfig(this);
        UserManager.sharedInfo().addListener(infoChangeListener);
        if (getIntent().getBooleanExtra(LOGIN_KEY, false)) {
            startActivity(new Intent(MainActivity.this, UserLoginActivity.class));
        } else {
            // IM login needs both a profile and a token; if either is missing, the login screen
            // opens instead.
            if ((UserManager.sharedInfo().getMyInfo() != null && UserManager.sharedInfo().getToken() != null)) {
                loginIM(String.valueOf(UserManager.sharedInfo().getMyInfo().getUserid()));
            } else {
                startActivity(new Intent(MainActivity.this, UserLoginActivity.class));
            }
        }
    }
    /**
     * Reacts only to USER_KEY_LOGIN, logging into IM with the newly loaded profile's user id.
     */
    private UserManager.InfoChangeListener infoChangeListener = new UserManager.InfoChangeListener() {
        @Override
        public void change(UserManager.UserKey key) {
            if (key == UserManager.UserKey.USER_KEY_LOGIN) {
                loginIM(String.valueOf(UserManager.sharedInfo().getMyInfo().getUserid()));
            }
        }
    };
    private void loginIM(String userId) {
        if (userId == null) {
            return;
        }
        // Passes this activity as the TIMCallBack, so the IM result arrives in onSuccess or
        // onError.
        IManager.loginIM(userId, UserManager.sharedInfo().getImToken(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets config() read LOGIN_KEY from the new intent rather than
        // the one that first started the activity.
        setIntent(intent);
        afterUI();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer and listener that afterUI and config() added.
        MessageEvent.getInstance().deleteObserver(this);
        UserManager.sharedInfo().removeListener(infoChangeListener);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture, another request code, or a null fileUri does nothing.
        // FileUtil.getFilePath turns the Uri into a path for sendImage.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST_CODE && fileUri != null) {
                sendImage(FileUtil.getFilePath(this, fileUri));
            }
        }
    }
    @Override
    public void onError(int i, String s) {
    }

    @Override
    public void onSuccess() {
        // After IM login succeeds, obtains the PushUtil and MessageEvent instances and discards
        // the results.
        PushUtil.getInstance();
        MessageEvent.getInstance();
    }

    @Override
    public void update(Observable o, Object arg) {
        // MessageEvent notifies observers with incoming messages; null or non-TIMMessage arguments
        // are ignored.
        if (o instanceof MessageEvent){
            if (arg == null){
                return;
            }
            if(arg instanceof TIMMessage) {
                com.cydenex.FGroup.Bean.Message msg = MessageFactory.getMessage((TIMMessage) arg);
                if (msg != null) {
                    boolean isCustom = msg instanceof CustomMessage;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the result and calls back onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera code opens the camera once all it needs is granted; a partial grant leaves it
        // to the next tap, as willOpenCamera would ask again at once. Other codes run config().
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (PermissionUtil.checkPermission(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                willOpenCamera();
            }
            return;
        }
        if (!checkVersion) {
            VersionManager.manager().checkVersion(this);
        }
        config();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When any denied permission was marked permanently denied, the app settings screen is
        // offered; otherwise nothing happens.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public int bindLayoutId() {
        return R.layout.activity_main;
    }


    /**
     * Static, so it is shared by every MainActivity instance. It is true during the two seconds
     * after a first back press, and the handler message clears it.
     */
    private static boolean EXIT = false;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            EXIT = false;
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and never reaches super, so the activity is not finished
        // by it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Example: a press at 0 s sets EXIT and schedules the reset for 2 s. A second press at 1.5 s
     * moves the task back. A press at 2.5 s shows the toast again.
     */
    private void exit() {
        if (EXIT == false) {
            EXIT = true;
            showToastLongTime("再按一次退出绒绒世界");
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            moveTaskToBack(false);
        }
    }

    /**
     * Selects the meet tab like onClick does, but skips the logged-in check.
     */
    @Override
    public void showGuide() {
        clear();
        imgMeet.setImageResource(R.mipmap.tab_meet);
        txtMeet.setTextColor(getResources().getColor(R.color.textBlue));
        viewPager.setCurrentItem(1);
    }
}

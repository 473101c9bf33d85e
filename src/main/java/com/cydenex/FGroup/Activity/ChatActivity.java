/*
 * Shows and drives one instant-messaging conversation, either one-to-one or group, chosen by the
 * conversation type and identity passed in the launching Intent. prepareUI looks up the SDK
 * conversation and builds the navigation bar, the message list and the input controls. afterUI
 * then subscribes to the MessageEvent and RefreshEvent singletons and loads the newest page, and
 * scrolling to the top loads older pages. Outgoing text and images go through sendMessage, which
 * posts them to MessageEvent so that update() appends them to the list. Camera and photo-picker
 * results, reached through the permission callbacks, feed sendImage.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.cydenex.FGroup.Adapter.ChatAdapter;
import com.cydenex.FGroup.Bean.CustomMessage;
import com.cydenex.FGroup.Bean.IMConversation;
import com.cydenex.FGroup.Bean.ImageMessage;
import com.cydenex.FGroup.Bean.Message;
import com.cydenex.FGroup.Bean.MessageFactory;
import com.cydenex.FGroup.Bean.TextMessage;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Event.RefreshEvent;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FileUtil;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import me.iwf.photopicker.PhotoPicker;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements Observer to get pushes from the event singletons, OnClickListener for the send,
 * camera and photo buttons, and PermissionCallbacks so that EasyPermissions can report the outcome
 * of runtime permission requests.
 */
public class ChatActivity extends FGBaseActivity implements Observer, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * The extra under CHAT_TYPE_KEY must be a serialized TIMConversationType, and the extra under
     * CHAT_IDENTITY_KEY holds the peer or group identity. The details button converts that
     * identity to a Long, so it must be numeric.
     */
    public static final String CHAT_TYPE_KEY = "CHAT_TYPE";
    public static final String CHAT_IDENTITY_KEY = "CHAT_IDENTITY";
    public static final int CHAT_MSG_CHANGE_KEY = 322;

    private ListView chatView; //聊天视图
    private EditText chatEt;

    /**
     * Stays null when the SDK lookup fails, and afterUI checks for that before doing anything.
     */
    private IMConversation conversation;
    /**
     * Holds the messages oldest first and is the same list instance handed to ChatAdapter, so
     * every change to it must be followed by notifyDataSetChanged.
     */
    private List<Message> messageList = new ArrayList<>();
    private ChatAdapter adapter;

    /**
     * These two codes route the EasyPermissions results to the matching branch in
     * onPermissionsGranted and onPermissionsDenied.
     */
    private final static int CAMERA_PERMISSION_CODE = 0x79;
    private final static int CAMERA_REQUEST_CODE = 100;
    private final static int READ_PERMISSION_CODE = 0x137;
    private final static int FILE_CODE = 300;
    private final static int IMAGE_PREVIEW = 400;
    private final static int VIDEO_RECORD = 500;

    /**
     * Set by willOpenCamera before the capture activity starts and read again in onActivityResult,
     * because the result arrives in a separate callback.
     */
    private Uri fileUri;

    /**
     * While a history request is pending, further getMessage calls return at once; both SDK
     * callbacks reset the flag.
     */
    private boolean isGettingMessage = false;

    @Override
    protected void prepareUI() {
        TIMConversationType conversationType = (TIMConversationType) getIntent().getSerializableExtra(CHAT_TYPE_KEY);
        String identity = getIntent().getStringExtra(CHAT_IDENTITY_KEY);
        TIMConversation conversation = TIMManager.getInstance().getConversation(conversationType, identity);
        // When the lookup fails the screen shows a toast and closes 300 ms later. Timer tasks run
        // on a background thread, so finish() is posted with runOnUiThread. The early return
        // leaves the views unset, which is why afterUI tests conversation.
        if (conversation == null) {
            showToastShortTime("数据异常,请重试!");
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    cancel();
                }
            }, 300L);
            return;
        }
        this.conversation = new IMConversation(conversation);

        //导航栏
        NavigationItem leftItem = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20).setText("返回", 0).build();
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The details button opens the user profile for a C2C chat and the group info screen for a
        // group chat, passing the identity as a Long.
        NavigationItem rightItem = NavigationItem.Build(this).setText("详情", UnitChanger.dp2px(10.0F)).build();
        rightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                //打开个人主页
                if (conversationType == TIMConversationType.C2C) {
                    intent.setClass(ChatActivity.this, UserActivity.class);
                    intent.putExtra("USER_ID", Long.valueOf(identity));
                }
                //打开群聊天详情
                else if (conversationType == TIMConversationType.Group) {
                    intent.setClass(ChatActivity.this, GroupInfoActivity.class);
                    intent.putExtra("STORY_ID", Long.valueOf(identity));
                }
                startActivity(intent);
            }
        });
        NavigationBar.Builder navBuilder = NavigationBar.Builder(this).addLeftItem(leftItem).addRightItem(rightItem).setText(this.conversation.getName()).
                setBackground(R.color.colorBlueTheme);
        // The getColor overload that takes a Theme exists only from API 23, so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navBuilder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            navBuilder.setTextColor(getResources().getColor(R.color.white));
        }

        //聊天视图
        chatView = findViewById(R.id.lv_chat);
        // With normal transcript mode the list jumps to the bottom on data changes only when it is
        // already showing the last row.
        chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Loads older history once scrolling stops with the first row visible, using the oldest
        // loaded message as the anchor. An empty list passes null, which fetches the newest page
        // instead.
        chatView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (firstItem == 0) {
                        //拉取消息
                        getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });

        chatEt = findViewById(R.id.et_chat);

        TextView sendView = findViewById(R.id.tv_send);
        sendView.setOnClickListener(this);

        ImageView cameraView = findViewById(R.id.iv_camera);
        cameraView.setOnClickListener(this);

        ImageView photoView = findViewById(R.id.iv_photo);
        photoView.setOnClickListener(this);

        ImageView likeView = findViewById(R.id.img_like);
        likeView.setOnClickListener(this);

        // The adapter shares messageList, so every insertion made by the showMessage methods shows
        // up through it.
        adapter = new ChatAdapter(this, R.layout.adapter_message, messageList);
        chatView.setAdapter(adapter);
    }

    @Override
    protected void afterUI() {
        // prepareUI has already said "数据异常" and is closing the screen
        if (conversation == null) return;
        // Subscribing happens only after the conversation exists, so update() never runs against a
        // null conversation.
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);

        getMessage(null);
    }

    @Override
    protected void onDestroy() {
        // The singletons hold strong references, so the activity must unsubscribe or they keep
        // delivering to a destroyed screen.
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 拉取消息
     */
    public void getMessage(final TIMMessage source) {
        if (isGettingMessage) return;
        isGettingMessage = true;
        TIMConversationExt ext = new TIMConversationExt(conversation.getConversation());
        // Requests up to 20 messages before source, or the latest 20 when source is null. Both
        // callbacks clear the flag first so that a failure does not block later requests.
        ext.getMessage(20, source, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                isGettingMessage = false;
                showToastShortTime("获取消息失败");
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                isGettingMessage = false;
                showMessage(timMessages);
            }
        });
    }

    /**
     * A null message only redraws the list. Otherwise the message is appended at the bottom, its
     * time header is decided by comparing it with the previous last message, and the list scrolls
     * to the new row.
     */
    public void showMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message chatMessage = MessageFactory.getMessage(message);
            //自定义消息不显示
            if (chatMessage == null || chatMessage instanceof CustomMessage) return;
            if (messageList.size() == 0) {
                chatMessage.setHasTime(null);
            } else {
                chatMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
            }
            messageList.add(chatMessage);
            adapter.notifyDataSetChanged();
            chatView.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * Each message is inserted at index 0, so a page that arrives newest first ends up oldest
     * first above the rows already shown. For a page [m3, m2, m1], m3 is inserted first and m1
     * last, which gives [m1, m2, m3]. Each message compares its time with the next entry in the
     * page, and the last entry gets null.
     */
    public void showMessage(List<TIMMessage> messages) {
        //逐条插入到列表头部
        int realCount = 0;
        for (int i = 0; i < messages.size(); i++) {
            Message message = MessageFactory.getMessage(messages.get(i));
            // Messages the factory cannot convert and messages with the HasDeleted status are
            // skipped and not counted.
            if (message == null || messages.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            //自定义消息不显示
            if (!(message instanceof CustomMessage)) {
                realCount++;
                if (i != messages.size() - 1) {
                    message.setHasTime(messages.get(i + 1));
                    messageList.add(0, message);
                } else {
                    message.setHasTime(null);
                    messageList.add(0, message);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // realCount rows were added above the old first row, so selecting index realCount keeps
        // that row in place. For example, if 15 of 20 fetched messages are shown, the view stays
        // on index 15.
        chatView.setSelection(realCount);
    }

    /**
     * 发送消息
     * 文本/字符串
     */
    public void sendText() {
        // Only an exactly empty string is rejected; text made only of spaces is still sent.
        if ("".equals(chatEt.getText().toString())) {
            showToastShortTime("内容不可为空");
            return;
        }
        TextMessage message = new TextMessage(chatEt.getText());
        sendMessage(message.getMessage());
        // The field is cleared only after the message has been built from its text.
        chatEt.setText("");
    }

    public void willSendImage() {
        // The picker allows one photo without GIFs or an in-picker camera, and its result comes
        // back in onActivityResult under PhotoPicker.REQUEST_CODE.
        PhotoPicker.PhotoPickerBuilder builder = PhotoPicker.builder().setShowCamera(false).setShowGif(false).setPreviewEnabled(true);
        builder.setPhotoCount(1);
        builder.start(this, PhotoPicker.REQUEST_CODE);
    }

    public void sendImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, and
            // outWidth stays 0 when the file is not a decodable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file is rejected as missing only when it is both empty and undecodable. The size
            // limit is 10 * 1024 * 1024 = 10,485,760 bytes, and a file of exactly that size
            // passes.
            if (file.length() == 0 && options.outWidth == 0) {
                Toast.makeText(this, "文件不存在!", Toast.LENGTH_SHORT).show();
            } else if (file.length() > 10 * 1024 * 1024) {
                Toast.makeText(this, "文件规格太大!", Toast.LENGTH_SHORT).show();
            } else {
                //构造一条消息
                ImageMessage imageMessage = new ImageMessage(path, true);
                sendMessage(imageMessage.getMessage());
            }
        } else {
            Toast.makeText(this, "文件不存在!", Toast.LENGTH_SHORT).show();
        }
    }

    public void willOpenCamera() {
        // The check is repeated here because onPermissionsGranted calls this method directly. If
        // any of the three permissions is missing, a request is made and the camera is not opened.
        String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionUtil.checkPermission(this, permission)) {
            PermissionUtil.requestPermission(this, "获取相机权限进行拍摄", CAMERA_PERMISSION_CODE, permission);
            return;
        }
        //打开相机,录制照片
        File tempFile;
        if (FileUtil.isExternalStorageWritable()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no activity handles the capture intent, or no temporary file can be made, nothing
            // happens and no message is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                tempFile = FileUtil.getTempFile(FileUtil.FileType.IMG);
                if (tempFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ContentValues contentValues = new ContentValues(1);
                        // From Android 10 MediaStore names the file itself and refuses a given path.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());

                        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    } else {
                        fileUri = Uri.fromFile(tempFile);
                    }
                    // Lets the camera app read the URI it is given as EXTRA_OUTPUT.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                    startActivityForResult(intent, CAMERA_REQUEST_CODE);
                }
            }
        } else {
            showToastLongTime("外部存储不存在!");
        }
    }

    public void sendFile() {
        // Opens the system content chooser for any MIME type, and its result arrives under
        // FILE_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, FILE_CODE);
    }

    /**
     * Success posts null to MessageEvent, which only redraws the list so the row's status can
     * change. Failure is handed to sendMessageFail along with the original message.
     */
    public void sendMessage(final TIMMessage message) {
        conversation.getConversation().sendMessage(message, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {
                sendMessageFail(code, desc, message);
            }

            @Override
            public void onSuccess(TIMMessage message) {
                MessageEvent.getInstance().onNewMessage(null);
            }
        });
        // Posting the message right away, outside the callback, makes update() append it at once
        // while it is still being sent.
        MessageEvent.getInstance().onNewMessage(message);
    }

    public void sendMessageFail(int code, String desc, TIMMessage message) {
        // Finds the failed row by its unique message id. Only code 80001 gets a description, but
        // the list is always redrawn so that any failed row is refreshed.
        long id = message.getMsgUniqueId();
        for (Message msg : messageList) {
            if (msg.getMessage().getMsgUniqueId() == id) {
                switch (code) {
                    case 80001:
                        msg.setDesc("内容含敏感词!");
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable o, Object arg) {
        // MessageEvent can carry null, which only redraws, or a TIMMessage. That message is shown
        // and the conversation is marked read only when both its peer and its type match this
        // chat. RefreshEvent empties the list and reloads the newest page.
        if (o instanceof MessageEvent) {
            if (arg == null) {
                adapter.notifyDataSetChanged();
            } else if (arg instanceof TIMMessage) {
                TIMMessage message = (TIMMessage) arg;
                if (message.getConversation().getPeer().equals(conversation.getIdentify()) && message.getConversation().getType() == conversation.getType()) {
                    showMessage(message);
                    conversation.readAllMessage();
                }
            } else if (arg instanceof TIMMessageLocator) {

            }
        } else if (o instanceof RefreshEvent) {
            if (messageList != null) {
                messageList.clear();
            }
            getMessage(null);
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                sendText();
                break;
            case R.id.iv_camera:
                // This check covers only CAMERA and WRITE_EXTERNAL_STORAGE, while willOpenCamera
                // also requires READ_EXTERNAL_STORAGE, so it may still ask for permission a second
                // time.
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtil.checkPermission(this, permissions)) {
                    willOpenCamera();
                } else {
                    PermissionUtil.requestPermission(this, "获取权限进行选取图片", CAMERA_PERMISSION_CODE, permissions);
                }
                break;
            case R.id.iv_photo:
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (PermissionUtil.checkPermission(this, permissions)) {
                    willSendImage();
                } else {
                    PermissionUtil.requestPermission(this, "获取权限进行选取图片", READ_PERMISSION_CODE, permissions);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. The camera branch resolves fileUri to a file
        // path through FileUtil, and the picker branch sends only the first selected path.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    //拍摄/录像 回调
                    if (fileUri != null) {
                        String imagePath = FileUtil.getImageFilePath(this, fileUri);
                        sendImage(imagePath);
                    }
                    break;
                case PhotoPicker.REQUEST_CODE:
                    //图片选择回调
                    if (data == null) return;
                    List<String> images = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    if (images != null && images.size() > 0) {
                        sendImage(images.get(0));
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // A grant re-runs the action that asked for it, keyed by the same request code.
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                willOpenCamera();
                break;
            case READ_PERMISSION_CODE:
                willSendImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Each denial shows a dialog whose positive button opens an AppSettingsDialog that leads
        // to the app's system settings, and whose negative button just dismisses it.
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("权限不足");
                dialogBuilder.setMessage("相机权限被拒绝,无法打开相机");
                dialogBuilder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new AppSettingsDialog.Builder(ChatActivity.this).build().show();
                    }
                });
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialogBuilder.show();
                break;
            case READ_PERMISSION_CODE:
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("权限不足");
                dialogBuilder.setMessage("读写权限被拒绝,无法使用");
                dialogBuilder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new AppSettingsDialog.Builder(ChatActivity.this).build().show();
                    }
                });
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialogBuilder.show();
                break;
        }
    }

}

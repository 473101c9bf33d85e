/*
 * Shows one group's profile and acts on it for the signed-in viewer. afterUI checks the id and
 * calls load, which fetches the group, copies in the relation level cached by UserManager, stores
 * it in group and calls show to draw the views. Until that first load succeeds, group is null and
 * onClick ignores every tap. Name, intro and avatar edits pass through InputActivity or
 * PhotoPicker, return in onActivityResult and end in editGroup. Collect, follow and leave go
 * through relationBack, which updates the UserManager cache and then reloads.
 */
package com.cydenex.FGroup.Activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.imsdk.TIMConversationType;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.OssManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.AlertDialogUtil;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.Md5Util;
import com.cydenex.FGroup.Util.MiniProgramShareUtil;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.YoYoApp;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.iwf.photopicker.PhotoPicker;

/**
 * A group's profile, loaded by the STORY_ID extra, and the start of its members, invite, QR card,
 * timeline and chat screens. What the viewer may do follows the relation level that UserManager
 * caches for the group (0 none, 1 collected, 2 followed, 3 member, 4 manager, 5 creator):
 * managers and the creator edit and invite, members chat and, except the creator, leave; others
 * collect, follow or apply to join.
 */
public class GroupInfoActivity extends FGBaseActivity implements View.OnClickListener {

    /**
     * Request code for the name editor. onActivityResult checks PhotoPicker.REQUEST_CODE first and
     * then compares against these codes and InputActivity.INPUT_BACK, so a clash between them
     * would send a result to the wrong branch.
     */
    private static final int EDIT_NAME = 0;
    private static final int EDIT_INTRO = 1;
    /**
     * onRequestPermissionsResult matches this code before it opens the picker.
     */
    private static final int READ_PERMISSION_CODE = 311;
    /**
     * Both storage permissions are checked together, so the picker opens only when every one of
     * them is granted.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Taken from the STORY_ID extra. The value 0 means the extra is missing, and the screen then
     * closes before any request is made.
     */
    private long storyId;
    /**
     * Stays null until a load succeeds. Each reload replaces it with a fresh bean that carries the
     * cached relation level.
     */
    private GroupBean group;

    private ImageView avatarIv;
    private TextView nameTv;
    private TextView numberTv;
    private TextView introTv;
    private TextView memberTv;
    private TextView collectTv;
    private TextView focusTv;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void prepareUI() {
        NavigationItem backItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();
        NavigationBar.Builder(this).addLeftItem(backItem).setText("圈信息").setBackground(R.color.colorBlueTheme);

        avatarIv = findViewById(R.id.iv_avatar);
        nameTv = findViewById(R.id.tv_name);
        numberTv = findViewById(R.id.tv_number);
        introTv = findViewById(R.id.tv_intro);
        memberTv = findViewById(R.id.tv_member);
        collectTv = findViewById(R.id.tv_collect);
        focusTv = findViewById(R.id.tv_focus);
        // Every id listed here gets this activity as its click listener, so onClick tells them
        // apart by view id.
        int[] ids = {R.id.iv_avatar, R.id.layout_name, R.id.layout_intro, R.id.layout_member, R.id.txt_qr,
                R.id.txt_story, R.id.txt_invite, R.id.txt_share_wx, R.id.txt_share_url, R.id.tv_chat,
                R.id.tv_collect, R.id.tv_focus, R.id.tv_join, R.id.tv_leave};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void afterUI() {
        // getLongExtra returns the default 0 when the extra is absent, and the next line treats
        // that as bad data.
        storyId = getIntent().getLongExtra("STORY_ID", 0);
        if (storyId == 0) {
            showToastShortTime("数据异常");
            finish();
            return;
        }
        load();
    }

    /**
     * Called from afterUI and again after every successful relation change, so the counts and the
     * level are redrawn from the server reply and the cache.
     */
    private void load() {
        FGRequest.getGroupById(storyId, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取圈信息失败，请检查网络");
            }

            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                // Only retCode 200 carries a group in data. Any other code shows the server's
                // retDesc and leaves group as it was.
                if (responseBean.getRetCode() == 200) {
                    final GroupBean bean = ResponseBean.objectInstance(responseBean.getData(), GroupBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The request carries no token, so the viewer's relation comes from
                            // the groups UserManager keeps, as the other group screens read it.
                            GroupBean mine = UserManager.group4GroupNo(storyId);
                            // Example: a group the viewer has never joined or followed has no
                            // cache entry, so the level is 0 and show offers join, collect and
                            // follow.
                            bean.setRelationlevel(mine == null ? 0 : mine.getRelationlevel());
                            group = bean;
                            show();
                        }
                    });
                } else {
                    showToastShortTime(responseBean.getRetDesc());
                }
            }
        });
    }

    /**
     * Redraws everything from group. editGroup calls it again so that the fields and the avatar
     * match the stored group after either outcome.
     */
    private void show() {
        int level = group.getRelationlevel();
        // storytype 0 is treated as the closed case, and both collect and follow are hidden for it
        // below.
        boolean open = group.getStorytype() != 0;
        if (group.getStoryimg() != null) {
            GlideUtil.loadImage(group.getStoryimg(), 60, avatarIv, false);
        }
        nameTv.setText(group.getStoryname());
        numberTv.setText("友圈号：" + group.getStoryno());
        introTv.setText(group.getStorycomment());
        // A null usernum is shown as 0 rather than the text "null".
        memberTv.setText(String.valueOf(group.getUsernum() == null ? 0 : group.getUsernum()));
        // Level 1 means the group is already collected, so the button label offers to undo it. The
        // focus label works the same way for level 2.
        collectTv.setText(level == 1 ? "取消收藏" : "收藏");
        focusTv.setText(level == 2 ? "取消关注" : "关注");
        // Worked example: a member at level 3 sees chat and leave but no invite or join. The
        // creator at level 5 sees invite and chat but no leave, because leave needs level 3 or 4.
        visible(R.id.txt_invite, level >= 4);
        visible(R.id.tv_chat, level >= 3);
        visible(R.id.tv_leave, level == 3 || level == 4);
        visible(R.id.tv_join, level < 3);
        // Private groups can only be applied to, and a followed group offers no collect.
        visible(R.id.tv_collect, open && level <= 1);
        // Example: in an open group at level 2, collect is hidden and focus reads 取消关注. At level 3
        // or above, both buttons are hidden.
        visible(R.id.tv_focus, open && level <= 2);
    }

    /**
     * GONE is used rather than INVISIBLE, so hidden buttons take up no space in the layout.
     */
    private void visible(int id, boolean show) {
        findViewById(id).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Every handled id needs a loaded group. Share, join and the relation buttons also check the
     * token, which is null when nobody is signed in.
     */
    @Override
    public void onClick(View view) {
        if (group == null) {
            return;
        }
        String token = UserManager.sharedInfo().getToken();
        // Level 4 is a manager and level 5 is the creator, so both may change the avatar, name and
        // intro. For other viewers those taps do nothing.
        boolean manager = group.getRelationlevel() >= 4;
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_avatar:
                if (manager) {
                    // If permission is missing it is requested, and the picker then opens from
                    // onRequestPermissionsResult once both permissions are granted.
                    if (PermissionUtil.checkPermission(this, STORAGE)) {
                        openPhoto();
                    } else {
                        PermissionUtil.requestPermission(this, "获取权限进行选取图片", READ_PERMISSION_CODE, STORAGE);
                    }
                }
                break;
            case R.id.layout_name:
                if (manager) {
                    // The limit of 10 is passed to the editor. onActivityResult checks the length
                    // again, requiring 2 to 10 characters after trimming.
                    input(EDIT_NAME, "修改圈名", "输入圈名", group.getStoryname(), 10);
                }
                break;
            case R.id.layout_intro:
                if (manager) {
                    // The intro may be up to 80 characters. It gets no minimum-length check when
                    // it returns.
                    input(EDIT_INTRO, "修改圈介绍", "输入圈介绍", group.getStorycomment(), 80);
                }
                break;
            case R.id.layout_member:
                intent = new Intent(this, GroupMemberActivity.class);
                intent.putExtra(GroupMemberActivity.GROUP_ID_KEY, storyId);
                startActivity(intent);
                break;
            case R.id.txt_qr:
                intent = new Intent(this, QRCodeActivity.class);
                // The group's fields travel as extras, so the QR screen gets its name, number,
                // intro and image from this screen.
                intent.putExtra(QRCodeActivity.QR_CODE, 2);
                intent.putExtra("storyName", group.getStoryname());
                intent.putExtra("STORY_ID", storyId);
                intent.putExtra("storyNo", group.getStoryno());
                intent.putExtra("storyComment", group.getStorycomment());
                intent.putExtra("storyImg", group.getStoryimg());
                startActivity(intent);
                break;
            case R.id.txt_story:
                intent = new Intent(this, GroupStoryActivity.class);
                // The whole bean is passed, including the relation level copied from the cache
                // during load.
                intent.putExtra(GroupStoryActivity.GROUP_KEY, group);
                startActivity(intent);
                break;
            case R.id.txt_invite:
                intent = new Intent(this, InviteFromGroupActivity.class);
                intent.putExtra(InviteFromGroupActivity.INVITE_FROM_GROUP_KEY, storyId);
                startActivity(intent);
                break;
            case R.id.txt_share_wx:
                // A WeChat share needs both a token and an installed WeChat client. The link share
                // below needs only the token.
                if (token == null) {
                    showToastShortTime("请先登录");
                } else if (!YoYoApp.iwxapi.isWXAppInstalled()) {
                    showToastShortTime("您未安装微信客户端");
                } else {
                    share(token, true);
                }
                break;
            case R.id.txt_share_url:
                if (token == null) {
                    showToastShortTime("请先登录");
                } else {
                    share(token, false);
                }
                break;
            case R.id.tv_chat:
                intent = new Intent(this, ChatActivity.class);
                intent.putExtra(ChatActivity.CHAT_TYPE_KEY, TIMConversationType.Group);
                // The chat conversation is the group type, and its identity is the story id
                // written as a string.
                intent.putExtra(ChatActivity.CHAT_IDENTITY_KEY, String.valueOf(storyId));
                startActivity(intent);
                break;
            case R.id.tv_collect:
                // The type is the target level: 1 for collect, 2 for follow.
                relation(token, 1);
                break;
            case R.id.tv_focus:
                relation(token, 2);
                break;
            case R.id.tv_join:
                if (token == null) {
                    showToastShortTime("请先登录～");
                } else {
                    intent = new Intent(this, InputActivity.class);
                    intent.putExtra(InputActivity.INPUT_HINT_KEY, "填写您的申请理由");
                    intent.putExtra(InputActivity.INPUT_TITLE_KEY, "加圈申请");
                    // The reason typed in comes back under InputActivity.INPUT_BACK, and
                    // onActivityResult then submits the application.
                    startActivityForResult(intent, InputActivity.INPUT_BACK);
                }
                break;
            case R.id.tv_leave:
                // Leave asks for confirmation first. The request reads the token again when the
                // dialog is confirmed, and it passes level 0 so that success removes the group
                // from the cache.
                AlertDialogUtil.AlertDialog(this, "退出圈子", "您确认退出：" + group.getStoryname() + " ?", new AlertDialogUtil.PositiveButton() {
                    @Override
                    public void PositiveOperation() {
                        // removetype 2 drops a collect or follow; any other value leaves as a member.
                        FGRequest.removeGroup(UserManager.sharedInfo().getToken(), storyId, 1, relationBack(0, "已退出该圈"));
                    }
                });
                break;
            default:
                break;
        }
    }

    private void input(int requestCode, String title, String hint, String init, int max) {
        Intent intent = new Intent(this, InputActivity.class);
        // A null initial value is passed as an empty string so the editor always receives a
        // String.
        intent.putExtra(InputActivity.INPUT_INIT_KEY, init == null ? "" : init);
        intent.putExtra(InputActivity.INPUT_HINT_KEY, hint);
        intent.putExtra(InputActivity.INPUT_TITLE_KEY, title);
        intent.putExtra(InputActivity.INPUT_MAX_KEY, max);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Tapping collect or follow again drops it, as the join screen's icons do.
     */
    private void relation(String token, int type) {
        // Trace: at level 1 (collected), tapping collect (type 1) calls removeGroup, and level 0
        // is applied. At level 0, tapping follow calls focusGroup with 2, and level 2 is applied.
        // At level 1, tapping follow goes straight to focusGroup with 2, and the level becomes 2.
        if (token == null) {
            showToastShortTime("请先登录～");
        } else if (group.getRelationlevel() == type) {
            FGRequest.removeGroup(token, storyId, 2, relationBack(0, "操作成功！"));
        } else {
            FGRequest.focusGroup(token, storyId, type, relationBack(type, type == 1 ? "收藏成功！" : "关注成功！"));
        }
    }

    /**
     * On success the group is kept in, or dropped from, UserManager's groups with the new level.
     */
    private FGRequest.RequestBack relationBack(final int level, final String success) {
        // The given level is applied only on retCode 200. A failed reply or a network failure
        // leaves group and the cache unchanged.
        return new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                final ResponseBean responseBean = ResponseBean.responseForString(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseBean.getRetCode() == 200) {
                            // The level is written to group and to the cache before load runs,
                            // because load copies the level back from UserManager. If the cache
                            // were updated afterwards, the reload would restore the old level.
                            group.setRelationlevel(level);
                            if (level == 0) {
                                UserManager.leaveGroup(storyId);
                            } else {
                                UserManager.insertOrUpdateGroup(group);
                            }
                            // Reloads, as the member and follower counts have changed.
                            load();
                            showToastShortTime(success);
                        } else {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    }
                });
            }

            @Override
            public void netFailed() {
                // The level stays as it was, so the buttons keep showing the previous state.
                showToastShortTime("操作失败\n检查网络后再试");
            }
        };
    }

    /**
     * The WeChat share sends the group's share link as the mini program's web page; the link share
     * opens the group's mini program code page in WebActivity.
     */
    private void share(String token, final boolean weChat) {
        FGRequest.RequestBack back = new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                final ResponseBean responseBean = ResponseBean.responseForString(response);
                // On a non-200 reply nothing opens, and only retDesc is shown.
                if (responseBean.getRetCode() != 200) {
                    showToastShortTime(responseBean.getRetDesc());
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = String.valueOf(responseBean.getData());
                        if (weChat) {
                            // data is used as the share link. The mini program path carries
                            // share=1 and the story id, and the group name is used as the title.
                            MiniProgramShareUtil.shareObj(url, "story-info/index?share=1&storyId=" + storyId, group.getStoryname(), GroupInfoActivity.this);
                        } else {
                            Intent intent = new Intent(GroupInfoActivity.this, WebActivity.class);
                            intent.putExtra("WEB_KEY", "Share");
                            intent.putExtra("WEB_TITLE", "圈子分享");
                            intent.putExtra("WEB_URL", url);
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void netFailed() {
                showToastShortTime("分享失败\n检查网络后再试");
            }
        };
        // The same callback handles both replies. Only the endpoint differs, depending on the kind
        // of share.
        if (weChat) {
            FGRequest.WxInvite(token, storyId, back);
        } else {
            FGRequest.MiniProgramInvite(token, storyId, back);
        }
    }

    /**
     * Only the fields given (not null) are sent and, on success, changed in the shown group.
     */
    private void editGroup(final String name, final String img, final String comment) {
        // Fields passed as null stay null in this change bean. Only storyid is always set.
        GroupBean change = new GroupBean();
        change.setStoryid(storyId);
        change.setStoryname(name);
        change.setStoryimg(img);
        change.setStorycomment(comment);
        FGRequest.editGroup(UserManager.sharedInfo().getToken(), change, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                final ResponseBean responseBean = ResponseBean.responseForString(response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseBean.getRetCode() == 200) {
                            // The cache receives the merged group, so other screens that read
                            // UserManager see the new name, image or intro.
                            if (name != null) group.setStoryname(name);
                            if (img != null) group.setStoryimg(img);
                            if (comment != null) group.setStorycomment(comment);
                            UserManager.insertOrUpdateGroup(group);
                            showToastShortTime("修改成功");
                        } else {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                        // Called on failure too. When the group has an image, this redraws the
                        // stored avatar over any picked photo that was previewed before upload.
                        show();
                    }
                });
            }

            @Override
            public void netFailed() {
                showToastShortTime("修改失败\n检查网络后再试");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same reason as above: it undoes the preview after a network failure.
                        show();
                    }
                });
            }
        });
    }

    private void openPhoto() {
        // Exactly one still photo can be picked, with no camera and no GIFs. The choice returns
        // under PhotoPicker.REQUEST_CODE.
        PhotoPicker.builder().setShowCamera(false).setShowGif(false).setPreviewEnabled(true)
                .setPhotoCount(1).start(this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * Uploads the picked avatar under a new object name, as the create screen does, then edits
     * the group to it.
     */
    private void uploadAvatar(final String imagePath) {
        // The name hashing and the upload start on a new thread, so the UI thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The random part is (int)((r*9+1)*1000) for r in [0,1), which gives 1000 to
                    // 9999. Example: r=0.5 gives 5500. Combined with the time and the user id,
                    // this makes each upload's name new.
                    final String fileName = Md5Util.getMD5("IMAGE_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                            format(new Date()) + (int) ((Math.random() * 9 + 1) * 1000) + UserManager.sharedInfo().getMyInfo().getUserid(), true) + ".jpg";
                    OssManager.instance().upload(fileName, imagePath, new OssManager.OSSHandleListener() {
                        @Override
                        public void onSuccess() {
                            // Only the object name, not a full URL, is stored as the group's
                            // image.
                            editGroup(null, fileName, null);
                        }

                        @Override
                        public void onFail() {
                            showToastShortTime("圈头像上传失败,请重试!");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The upload failed, so show redraws the stored avatar over
                                    // the preview.
                                    show();
                                }
                            });
                        }

                        @Override
                        public void progress(float percent) {
                        }
                    });
                } catch (NoSuchAlgorithmException e) {
                    // If MD5 is unavailable, nothing is uploaded. The preview stays until the next
                    // call to show.
                    e.printStackTrace();
                    showToastShortTime("图片名称出错,请重试!");
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permissions are checked again here, so a denial simply leaves the picker closed.
        if (requestCode == READ_PERMISSION_CODE && PermissionUtil.checkPermission(this, STORAGE)) {
            openPhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results end here for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PhotoPicker.REQUEST_CODE) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && photos.size() > 0) {
                // The picked file is shown at once. If the upload or the edit fails later, show
                // restores the stored image.
                avatarIv.setImageBitmap(BitmapFactory.decodeFile(photos.get(0)));
                uploadAvatar(photos.get(0));
            }
            return;
        }
        String text = data.getStringExtra(InputActivity.INPUT_RESULT_KEY);
        // A missing result becomes an empty string. Surrounding spaces are trimmed before the
        // length checks.
        text = text == null ? "" : text.trim();
        if (requestCode == EDIT_NAME) {
            // Example: "  A " trims to "A", which has length 1, so it is rejected. "AB" passes and
            // is sent.
            if (text.equals("")) {
                showToastShortTime("圈名不可为空");
            } else if (text.length() < 2 || text.length() > 10) {
                showToastShortTime("圈名不符合要求");
            } else {
                editGroup(text, null, null);
            }
        } else if (requestCode == EDIT_INTRO) {
            // An empty intro is still sent as "", which is not null, so it replaces the stored
            // intro.
            editGroup(null, null, text);
        } else if (requestCode == InputActivity.INPUT_BACK) {
            // The reason may be empty. The token is read again from UserManager when the result
            // returns.
            FGRequest.applyJoinGroup(UserManager.sharedInfo().getToken(), storyId, text, new FGRequest.RequestBack() {
                @Override
                public void netSuccess(String response) {
                    ResponseBean responseBean = ResponseBean.responseForString(response);
                    if (responseBean.getRetCode() == 200) {
                        showToastShortTime("加圈申请提交成功!");
                    } else {
                        showToastShortTime(responseBean.getRetDesc());
                    }
                }

                @Override
                public void netFailed() {
                    showToastShortTime("申请加圈失败\n检查网络后再试");
                }
            });
        }
    }
}

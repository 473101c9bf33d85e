/*
 * Shows another user's profile page, loaded by id from the intent extra USER_ID, and offers
 * add-friend, chat, share, invite and delete actions. prepareUI binds the views, reads the id and
 * calls getUserInfo, which starts three independent requests: profile, badges and recent photos.
 * Each successful reply updates the views through runOnUiThread; the profile reply also stores
 * userInfo and builds the share url in initData. afterUI picks which buttons to show from the
 * cached friend list, and it sets isFriend, which show() reads to decide whether the bottom sheet
 * offers invite and delete. The friend application completes in onActivityResult after
 * InputActivity returns a reason.
 */
package com.cydenex.FGroup.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.imsdk.TIMConversationType;
import com.cydenex.FGroup.Adapter.BadgeGridAdapter;
import com.cydenex.FGroup.Bean.BadgeBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.TagBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.AreaManager;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.AESUtil;
import com.cydenex.FGroup.Util.AlertDialogUtil;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.MiniProgramShareUtil;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.YoYoApp;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserActivity extends FGBaseActivity implements View.OnClickListener
{
    /**
     * Intent extra key for the profile owner's id; a missing extra reads as 0.
     */
    public static final String USER_ID = "USER_ID";

    /**
     * Profile owner's id, set once in prepareUI and used by every request and action below.
     */
    private Long userID;
    /**
     * Stays null until the profile request succeeds, so handlers that need the nickname or photo
     * return early while it is null.
     */
    private UserBean userInfo;

    private ImageView imgBoy;
    private ImageView imgGirl;
    private ImageView imgPhoto;
    private ImageView imgCrown;           // 皇冠

    private TextView textArea;
    private TextView textBirth;
    private TextView textMood;
    private TextView textName;
    private TextView textNumber;
    private TagFlowLayout layoutTag;  // 个性标签
    private LinearLayout layoutRecent;
    private GridView gridBadge;    // 人气徽章

    /**
     * Built in initData from the encrypted user id, and read by both share actions in onClick.
     */
    private String url;  // 分享用户卡片的 URL

    /**
     * Set only in afterUI, and read when the bottom sheet is built to decide whether invite and
     * delete are offered.
     */
    Boolean isFriend = false;

    @Override
    protected int bindLayoutId()
    {
        return R.layout.activity_user_info;
    }

    /**
     * Binds views and click targets, then reads userID before calling getUserInfo, since every
     * request in getUserInfo sends that id.
     */
    @Override
    protected void prepareUI()
    {
        textArea = findViewById(R.id.text_area);
        textBirth = findViewById(R.id.text_birthday);
        textMood  = findViewById(R.id.text_mood);
        textName  = findViewById(R.id.text_name);
        textNumber = findViewById(R.id.text_number);
        imgBoy    = findViewById(R.id.img_boy);
        imgGirl   = findViewById(R.id.img_girl);
        imgCrown=findViewById(R.id.img_crown);
        imgPhoto  = findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(this);
        layoutRecent=findViewById(R.id.layout_recent);

        findViewById(R.id.layout_more).setOnClickListener(this);
        layoutTag = findViewById(R.id.layout_tag);

        //人气徽章
        gridBadge  = findViewById(R.id.grid_badge);
        // The adapter set here is the one that the badge request later casts back to
        // BadgeGridAdapter and refreshes. Tapping a badge opens that group's story page, with the
        // group id passed as a string.
        gridBadge.setAdapter(new BadgeGridAdapter(UserActivity.this,new BadgeGridAdapter.groupDetailListener(){

            @Override
            public void willPreviewGroup(Long groupID) {
                Intent preview = new Intent(UserActivity.this, GroupStoryActivity.class);
                preview.putExtra("GROUP_ID", String.valueOf(groupID));
                startActivity(preview);
            }
        }));

        findViewById(R.id.layout_story).setOnClickListener(this);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_chat).setOnClickListener(this);

        // With no USER_ID extra the id is 0, and the requests are still sent with 0.
        userID = getIntent().getLongExtra(USER_ID, 0);

        getUserInfo();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Opens InputActivity for a reason. The application itself is sent only after a
            // RESULT_OK reply comes back.
            case R.id.btn_add:
            {
                // 添加好友
                Intent applyFriend = new Intent(this, InputActivity.class);
                applyFriend.putExtra("INPUT_HINT_KEY", "请填写您的申请理由");
                applyFriend.putExtra("INPUT_TITLE_KEY", "添加好友");
                // Request code INPUT_BACK is matched in onActivityResult, where the entered reason
                // is sent as a friend application.
                startActivityForResult(applyFriend, InputActivity.INPUT_BACK);
                break;
            }
            case R.id.btn_chat:
            {
                // Opens a one-to-one conversation, with the user id passed as a string identity.
                Intent chatView = new Intent(this, ChatActivity.class);
                chatView.putExtra("CHAT_TYPE", TIMConversationType.C2C);
                chatView.putExtra("CHAT_IDENTITY", String.valueOf(userID));
                startActivity(chatView);
                break;
            }
            case R.id.img_photo:    // 用户头像预览
            {
                if (userInfo == null)
                {
                    return;
                }
                if ( userInfo.getUserphoto() == null )
                {
                    return;
                }
                Intent preview = new Intent(this, ImagePreviewActivity.class);
                ArrayList<String> images = new ArrayList<>();
                // The pattern accepts http or https in any letter case, followed by dot-separated
                // host parts and path characters. A stored value that already is a full link is
                // shown as it is.
                Pattern p = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");//验证url
                Matcher m = p.matcher(userInfo.getUserphoto());
                // 如果是 URL，就直接显示。如果不是 URL 就添加一个阿里云的 OSS 前缀
                String photoUrl = m.matches() ? userInfo.getUserphoto() : "http://images.app.example/" + userInfo.getUserphoto();
                images.add(photoUrl);
                preview.putExtra("ImagePreviewArray", images);
                preview.putExtra("ImagePreviewIndex", 0);
                startActivity(preview);
                break;
            }
            case R.id.layout_back:
            {
                finish();
                break;
            }
            case R.id.layout_more:
            {
                // Builds a new bottom sheet on each tap, so it reflects isFriend as it stands at
                // that moment.
                show();
                break;
            }
            case R.id.layout_story:
            {
                Intent userStory = new Intent(this, UserStoryActivity.class);
                // An empty title is passed while the profile has not loaded yet.
                userStory.putExtra("STORY_TITLE", userInfo == null ? "" : userInfo.getUsernickname());
                userStory.putExtra("STORY_USER", userID);
                startActivity(userStory);
                break;
            }
            case R.id.txt_share_wx:
            {
                // The WeChat install check comes before the profile check, so a missing client is
                // reported even before the profile loads.
                if (!YoYoApp.iwxapi.isWXAppInstalled())
                {
                    showToastShortTime("您未安装微信客户端");
                    return;
                }
                if (userInfo == null) return;
                // For user 42 with nickname Ann the path is
                // user-info/index?share=1&userId=42&nick=Ann. It is shared together with the url
                // built in initData.
                String path = "user-info/index?share=1&userId=" + userID + "&nick=" + userInfo.getUsernickname();
                MiniProgramShareUtil.shareObj(url, path, userInfo.getUsernickname(), this);
                break;
            }
            case R.id.txt_share_url:
            {
                // API level 24 and above opens the in-app web page with the share url; older
                // levels hand the url as plain text to the system chooser through ACTION_SEND.
                if (Build.VERSION.SDK_INT >= 24) {
                    // 在7.0上分享链接
                    Intent shareUser = new Intent(this, WebActivity.class);
                    shareUser.putExtra("WEB_KEY", "Share");
                    shareUser.putExtra("WEB_TITLE","用户分享");
                    shareUser.putExtra("WEB_URL", url);
                    startActivity(shareUser);
                } else {
                    // 7.0 以下，调用系统分享
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
                break;
            }
            case R.id.txt_invite:
            {
                // Passes the id as a Long extra under the same key name that this activity reads.
                Intent intent = new Intent(this, InviteFromFriendActivity.class);
                intent.putExtra("USER_ID", userID);
                startActivity(intent);
                break;
            }
            case R.id.txt_delete:
            {
                if (userInfo == null) return;
                // The dialog falls back to the user number only when the nickname is null, not
                // when it is empty.
                String name = "友友：" + userInfo.getUser_num();
                AlertDialogUtil.AlertDialog(this, "删除好友", "您将要删除：" + (userInfo.getUsernickname() != null ? userInfo.getUsernickname() : name), new AlertDialogUtil.PositiveButton() {
                    @Override
                    public void PositiveOperation() {
                        // 删除好友
                        FGRequest.deleteFriend(UserManager.sharedInfo().getToken(), userID, new FGRequest.RequestBack() {
                            @Override
                            public void netFailed() {
                                // A network failure is handled like a success: the friend list is
                                // reloaded with retryToGetFriends(3, null) and the page closes,
                                // but no toast is shown.
                                UserManager.retryToGetFriends(3, null);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void netSuccess(String result)
                            {
                                // Only code 200 reloads the friends and closes the page. Any other
                                // code shows the server's description and keeps the page open.
                                ResponseBean responseBean = ResponseBean.responseForString(result);
                                if ( responseBean.getRetCode() == 200 )
                                {
                                    showToastShortTime("删除成功");
                                    // 删除成功，需要刷新通讯录
                                    UserManager.retryToGetFriends(3, null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                                else
                                {
                                    showToastShortTime(responseBean.getRetDesc());
                                }
                            }
                        });
                    }
                });
                break;
            }
        }
    }

    /**
     * Sets button visibility from the cached friend list and the logged-in user. When logged in
     * but the friend list is still null, no buttons are changed at all.
     */
    @Override
    protected void afterUI()
    {
        List<UserBean> friendList = UserManager.sharedInfo().getFriends();
        if (UserManager.sharedInfo().getMyInfo() != null)
        {
            if (friendList != null)
            {
                // Case 1: the id is not in the friend list and is not the viewer's own id, so only
                // the add button shows.
                if (UserManager.friend4friendNo(userID) ==null &&!userID.equals(UserManager.sharedInfo().getMyInfo().getUserid()))
                {
                    findViewById(R.id.btn_add).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_chat).setVisibility(View.GONE);
                }
                else if ( !userID.equals(UserManager.sharedInfo().getMyInfo().getUserid()) && userID != 0)    // 用户本人不展示
                {
                    findViewById(R.id.btn_chat).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_add).setVisibility(View.GONE);
                    findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.btn_add).setVisibility(View.GONE);
                    findViewById(R.id.btn_chat).setVisibility(View.GONE);
                }

            }
        }
        else
        {
            // 用户未登录状态
            findViewById(R.id.btn_chat).setVisibility(View.GONE);
            findViewById(R.id.btn_add).setVisibility(View.GONE);
        }
        // Runs whether or not anyone is logged in, so isFriend follows only the friend lookup.
        if (UserManager.friend4friendNo(userID) != null)
        {
            isFriend = true;
        }
    }
    /**
     * Both share entries are always wired. Invite and delete, with their divider views, are wired
     * only for friends and are hidden otherwise.
     */
    private void show() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = View.inflate(this, R.layout.dialog_user, null);
        view.findViewById(R.id.txt_share_wx).setOnClickListener(this);
        view.findViewById(R.id.txt_share_url).setOnClickListener(this);
        TextView txtInvite = view.findViewById(R.id.txt_invite);
        TextView txtDelete = view.findViewById(R.id.txt_delete);
        if (isFriend) {
            txtInvite.setOnClickListener(this);
            txtDelete.setOnClickListener(this);
        } else {
            view.findViewById(R.id.view_invite).setVisibility(View.GONE);
            view.findViewById(R.id.view_delete).setVisibility(View.GONE);
            txtInvite.setVisibility(View.GONE);
            txtDelete.setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Starts three requests with no ordering between them. Each success path touches views only
     * inside runOnUiThread, and a non-200 reply for badges or recent photos is ignored without any
     * message.
     */
    private void getUserInfo()
    {
        // 在线获取用户信息
        FGRequest.getUserInfoById(userID, new FGRequest.RequestBack()
        {
            @Override
            public void netFailed()
            {
                showToastShortTime("获取用户信息失败，请检查网络");
            }

            @Override
            public void netSuccess(String result)
            {
                final ResponseBean responseBean = ResponseBean.responseForString(result);
                if ( responseBean.getRetCode() == 200 )
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // userInfo is assigned on the UI thread before initData, so click
                            // handlers see it once the profile is drawn.
                            userInfo = ResponseBean.objectInstance(responseBean.getData(), UserBean.class);
                            initData(userInfo);
                        }
                    });

                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    });
                }
            }
        });
        //请求人气徽章
        FGRequest.userBadges(UserManager.sharedInfo().getToken(), userID, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取用户信息失败");
            }

            @Override
            public void netSuccess(String result) {
                final ResponseBean responseBean=ResponseBean.responseForString(result);
                if (responseBean.getRetCode()==200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The badge list replaces the adapter's data; tapping a badge then
                            // opens its group as wired in prepareUI.
                            ArrayList<BadgeBean> badgeBeans=ResponseBean.objectArrayInstance(responseBean.getData(),BadgeBean.class);
                            ((BadgeGridAdapter)gridBadge.getAdapter()).refresh(badgeBeans);
                        }
                    });
                }
            }
        });
        // 用户最近更新
        FGRequest.getRecentPhoto(UserManager.sharedInfo().getToken(), userID, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取近期动态失败");
            }

            @Override
            public void netSuccess(String result) {
                final ResponseBean responseBean=ResponseBean.responseForString(result);
                if (responseBean.getRetCode()==200){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> recentList=ResponseBean.objectArrayInstance(responseBean.getData(),String.class);
                            // A null or empty list hides the story row. Otherwise the row shows at
                            // most the first six photo names.
                            if (recentList != null && recentList.size()>0){
                                findViewById(R.id.layout_story).setVisibility(View.VISIBLE);
                                if (recentList.size()>6){
                                    recentList=recentList.subList(0,6);
                                }
                                // Six square thumbnails share the width left after 140dp. For
                                // example a 1080px screen at density 3 loses 420px, leaving 660/6
                                // = 110px per side, each with a 10dp left margin.
                                int size = (YoYoApp.screenWidth() - UnitChanger.dp2px(140)) / 6;
                                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(size,size);
                                layoutParams.gravity= Gravity.CENTER;
                                layoutParams.leftMargin=UnitChanger.dp2px(10);
                                for (int i = 0; i < recentList.size(); i++) {
                                    ImageView imageView=new ImageView(UserActivity.this);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // Each image is inserted at index i, so the thumbnails go
                                    // ahead of any children the layout already holds, in list
                                    // order.
                                    layoutRecent.addView(imageView, i, layoutParams);
                                    getRecent(imageView,recentList.get(i),size);
                                }
                            }else {
                                findViewById(R.id.layout_story).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads one thumbnail into the given view. It asks the image host to resize the photo to the
     * view's pixel size, and uses the default avatar as placeholder and on error.
     */
    private void getRecent(ImageView imageView,String photo,int size) {
        // With size 110 and photo p.jpg this builds the prefix plus
        // p.jpg?x-oss-process=image/resize,m_mfit,h_110,w_110.
        String url= FGStringBuilder.getFormat()
                .append("http://images.app.example/").append(photo).append("?x-oss-process=image/resize,m_mfit,h_").append(size)
                .append(",w_").append(size).build();
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this).load(url).apply(requestOptions).into(imageView);
    }

    /**
     * Fills the profile views from one UserBean, replacing empty fields with fixed placeholder
     * texts. A null bean leaves the page unchanged and the share url unset.
     */
    private void initData(UserBean bean)
    {
        if (bean == null)
        {
            return;
        }
        {   // 生成分享 URL
            // The numeric user id is AES-encrypted through AESUtil and sent as the userNo query
            // value, so the plain id does not appear in the shared link.
            String secret = AESUtil.encrypt(String.valueOf(bean.getUserid()), "YOUR_16_CHAR_KEY");
            url = "https://share.app.example/html/shared-user.html?userNo=" + secret;
        }

        // 用户昵称
        if ( bean.getUsernickname() == null || bean.getUsernickname().equals("") )
        {
            textName.setText("友友" + bean.getUser_num());
        }
        else
        {
            textName.setText(bean.getUsernickname());
        }
        // 用户编号
        textNumber.setText("友友号：" + bean.getUser_num());
        // 用户签名
        if ( bean.getMood() == null || bean.getMood().equals("") )
        {
            textMood.setText("这个人很懒，什么都没有写");
        }
        else
        {
            textMood.setText(bean.getMood());
        }
        // 格式化用户生日
        if ( bean.getUserbirthday() == null || bean.getUserbirthday().equals("")  )
        {
            textBirth.setText("生日: 保密");
        }
        else
        {
            // Only lengths 10 and 19 are handled; a birthday of any other length leaves the
            // layout's default text.
            switch (bean.getUserbirthday().length())
            {
                case 10:    // 服务器返回的数据是精确到天
                {
                    textBirth.setText(bean.getUserbirthday());
                }
                // A 19-character value such as 2000-01-02 03:04:05 is parsed as a timestamp and
                // shown as 2000-01-02. A parse failure is only printed and leaves the text as it
                // was.
                case 19:    // 服务器返回的数据是精确到秒
                {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try
                    {
                        Date date = format.parse(bean.getUserbirthday());
                        SimpleDateFormat formatBirth = new SimpleDateFormat("yyyy-MM-dd");
                        String timeString = formatBirth.format(date);
                        textBirth.setText(timeString);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 地区
        if ( bean.getUserarea() == null || bean.getUserarea().equals("") )
        {
            textArea.setText("地区: 保密");
        }
        else
        {
            // The stored area value is looked up through AreaManager for display rather than shown
            // raw.
            textArea.setText(AreaManager.SearchArea(bean.getUserarea()));
        }
        // 显示用户头像
        if ( bean.getUserphoto() != null )
        {
            // The photo is loaded only when non-null, so a missing photo keeps whatever image the
            // layout provides.
            GlideUtil.loadImage(bean.getUserphoto(), 50, imgPhoto, false);
        }
        // 用户性别
        if ( bean.getUsersex() == null || bean.getUsersex().equals("") )
        {
            imgBoy.setVisibility(View.GONE);
            imgGirl.setVisibility(View.GONE);
        }
        else
        {
            // Only the exact values 女 and 男 change the icons. Any other non-empty value leaves
            // both icons as the layout set them.
            if ( bean.getUsersex().equals("女") )
            {
                imgGirl.setVisibility(View.VISIBLE);
                imgBoy.setVisibility(View.GONE);
            }
            else if ( bean.getUsersex().equals("男") )
            {
                imgBoy.setVisibility(View.VISIBLE);
                imgGirl.setVisibility(View.GONE);
            }
        }
        //用户等级显示（10以上显示皇冠）
        if (bean.getUserlevel()<10){
            imgCrown.setVisibility(View.INVISIBLE);
        }
        else{imgCrown.setVisibility(View.VISIBLE);}

        // 显示用户标签
        final List<TagBean> tags = bean.getTags();
        // Each tag's look follows its tag type: 1 gold, 0 silver with black text, -1 emerald with
        // black text, 2 black with #FFF0C4 text, and anything else, null included, the gold
        // selector.
        layoutTag.setAdapter(new TagAdapter<TagBean>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, TagBean tag) {
                View view = View.inflate(UserActivity.this, R.layout.layout_tag_user, null);
                TextView tvTag = view.findViewById(R.id.tv_tag);
                tvTag.setText(tag.getTagname());
                // Padding is saved before the background changes because a new background drawable
                // can replace the view's padding. Each branch restores these values afterwards.
                int padding_left=tvTag.getPaddingLeft();
                int padding_top=tvTag.getPaddingTop();
                int padding_right=tvTag.getPaddingRight();
                int padding_bottom=tvTag.getPaddingBottom();
                // The type is checked for null before equals in each branch, so a null type goes
                // to the final branch.
                if (tag.getTagtype()!=null&&tag.getTagtype().equals(1)){
                    tvTag.setBackgroundResource(R.drawable.tag_gold);
                    tvTag.setPadding(padding_left,padding_top,padding_right,padding_bottom);
                    tvTag.setGravity(Gravity.CENTER);
                }
                else if (tag.getTagtype()!=null&&tag.getTagtype().equals(0)){
                    tvTag.setBackgroundResource(R.drawable.tag_sliver2);
                    tvTag.setTextColor(Color.BLACK);
                    tvTag.setPadding(padding_left,padding_top,padding_right,padding_bottom);
                    tvTag.setGravity(Gravity.CENTER);
                }
                else if (tag.getTagtype()!=null&&tag.getTagtype().equals(-1)){
                    tvTag.setBackgroundResource(R.drawable.tag_emerald);
                    tvTag.setTextColor(Color.BLACK);
                    tvTag.setPadding(padding_left,padding_top,padding_right,padding_bottom);
                    tvTag.setGravity(Gravity.CENTER);
                }else if (tag.getTagtype()!=null&&tag.getTagtype().equals(2)){
                    tvTag.setBackgroundResource(R.drawable.tag_black2);
                    tvTag.setPadding(padding_left,padding_top,padding_right,padding_bottom);
                    tvTag.setTextColor(Color.parseColor("#FFF0C4"));
                    tvTag.setGravity(Gravity.CENTER);
                }
                else{tvTag.setBackgroundColor(Color.parseColor("#"+tag.getTagcolor()));
                    tvTag.setBackgroundResource(R.drawable.selector_tag_gold);
                    tvTag.setPadding(padding_left,padding_top,padding_right,padding_bottom);
                    tvTag.setGravity(Gravity.CENTER);
                }
                return view;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled, so cancelling the input screen sends nothing.
        if ( resultCode == Activity.RESULT_OK )
        {
            switch (requestCode)
            {
                case InputActivity.INPUT_BACK:    // 回传，申请理由
                {
                    final String reason = data.getStringExtra("INPUT_RESULT_KEY");
                    // Sends the reason entered in InputActivity as a friend application for the
                    // viewed user. Code 200 shows a toast and closes the page; any other code
                    // shows the server's description.
                    FGRequest.friendApply(UserManager.sharedInfo().getToken(), userID, reason, new FGRequest.RequestBack()
                    {
                        @Override
                        public void netFailed()
                        {
                            showToastShortTime("发送失败，请检查网络");
                        }

                        @Override
                        public void netSuccess(String result)
                        {
                            ResponseBean responseBean = ResponseBean.responseForString(result);
                            if ( responseBean.getRetCode() == 200 )
                            {
                                showToastShortTime("发送成功");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }
                            else
                            {
                                showToastShortTime(responseBean.getRetDesc());
                            }
                        }
                    });
                    break;
                }
            }
        }
    }
}

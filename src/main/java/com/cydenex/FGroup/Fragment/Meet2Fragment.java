/*
 * Shows the signed-in user's summary (name, photo, counts, activity level) together with two
 * animal lists: a scaled card carousel of adopted animals and a vertical list of other animals.
 * initData reads the user cached in UserManager, fills the header and fires the list and level
 * requests. Pull-to-refresh, onResume and a successful activation first re-fetch the user info and
 * then call initData again. Tapping the activate button may open a full-screen code popup, built
 * in afterUI and kept in codeWindow. The invite button shows a poster overlay whose QR image is
 * requested, drawn and captured into the bitmap field that the save button writes to the gallery.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMConversationType;
import com.cydenex.FGroup.Activity.ChatActivity;
import com.cydenex.FGroup.Activity.MeetActivity;
import com.cydenex.FGroup.Activity.RYAnimalInfoActivity;
import com.cydenex.FGroup.Adapter.Meet2Adapter;
import com.cydenex.FGroup.Adapter.MeetAdapter;
import com.cydenex.FGroup.Bean.LevelBean;
import com.cydenex.FGroup.Bean.RYAnimalBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.SaveImageUtils;
import com.cydenex.FGroup.Util.ShadowTransformer;
import com.cydenex.FGroup.YoYoApp;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.List;

public class Meet2Fragment extends FGBaseFragment implements View.OnClickListener {

    private ImageView imgPhoto;
    private FrameLayout layoutActive;
    private TextView txtName,txtActive,txtCharm,txtQuota;
    private ViewPager viewPager;
    private RecyclerView rvMeet;
    private LinearLayout layoutMeet,layoutWay,layoutRule,layoutInvite,layoutLevel,layoutQuota;
    private RelativeLayout layoutBackground,layoutPoster;
    private NestedScrollView svMeet;
    /**
     * adopts feeds the carousel and users feeds the vertical list; each is replaced by the parsed
     * response on every successful fetch.
     */
    private List<RYAnimalBean>adopts,users;
    private MeetAdapter meetAdapter;
    private Meet2Adapter meet2Adapter;
    private ShadowTransformer shadowTransformer;
    private TextView tvActive,tvCharm;
    private ImageView imgPoster;
    private ProgressBar pbActive,pbCharm;
    /**
     * Holds the poster's drawing cache captured in getUserInviteCode; it stays null until the
     * first invite-code response, and txt_save passes whatever it holds at the moment of the
     * click.
     */
    private Bitmap bitmap;
    /**
     * Created once in showWindow and shown only from activateComeAcross when the server answers
     * 406.
     */
    private PopupWindow codeWindow;
    private EditText etCode;
    private SmartRefreshLayout layoutRefresh;
    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_meet2;
    }

    @Override
    protected void prepareUI(View view) {
        imgPhoto = view.findViewById(R.id.img_photo);
        layoutActive = view.findViewById(R.id.layout_active);
        txtName = view.findViewById(R.id.txt_name);
        txtActive = view.findViewById(R.id.txt_active);
        txtCharm = view.findViewById(R.id.txt_charm);
        txtQuota  =view.findViewById(R.id.txt_quota);
        viewPager = view.findViewById(R.id.vp_meet);
        rvMeet = view.findViewById(R.id.rv_meet);
        layoutMeet = view.findViewById(R.id.layout_meet);
        layoutWay = view.findViewById(R.id.layout_way);
        layoutRule = view.findViewById(R.id.layout_rule);
        layoutInvite = view.findViewById(R.id.layout_invite);
        layoutBackground = view.findViewById(R.id.layout_background);
        layoutPoster = view.findViewById(R.id.layout_poster);
        layoutLevel = view.findViewById(R.id.layout_level);
        layoutQuota  =view.findViewById(R.id.layout_quota);
        imgPoster = view.findViewById(R.id.img_poster);
        tvActive = view.findViewById(R.id.tv_active);
        tvCharm = view.findViewById(R.id.tv_charm);
        svMeet = view.findViewById(R.id.sv_meet);
        layoutRefresh = view.findViewById(R.id.layout_refresh);
        // Every UserManager and FGRequest callback in this class checks getActivity() for null
        // before touching views, so results that arrive after the fragment has detached are
        // dropped; view work is posted to the UI thread because the callbacks may arrive on
        // another thread.
        layoutRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                UserManager.retryToGetUserInfo(3, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean b) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the pull-to-refresh indicator is finished after
                                // initData has run; a failure finishes it at once.
                                initData();
                                layoutRefresh.finishRefresh();
                            }
                        });
                    }

                    @Override
                    public void operationFailed() {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(() -> layoutRefresh.finishRefresh());
                    }
                });

            }
        });

        // These clicks all go to onClick below; the popup's views are wired separately in
        // showWindow.
        view.findViewById(R.id.txt_save).setOnClickListener(this);
        view.findViewById(R.id.view_background).setOnClickListener(this);
        view.findViewById(R.id.txt_check).setOnClickListener(this);
        layoutQuota.setOnClickListener(this);
        layoutActive.setOnClickListener(this);
        layoutInvite.setOnClickListener(this);
        // This first pass renders from whatever user info UserManager already holds; onResume then
        // fetches fresh data and renders again.
        initData();
    }

    @Override
    public void onClick(View v) {
        // txt_check and layout_quota open the same MeetActivity screen.
        switch (v.getId()) {
            // layout_bg is inside the popup view built in showWindow, not in the fragment layout,
            // so codeWindow exists by the time this case is reached.
            case R.id.layout_bg:
                codeWindow.dismiss();
                break;
            case R.id.layout_active:
                activateComeAcross();
                break;
            case R.id.layout_invite:
                // The overlay becomes visible before the invite code arrives, so the poster shows
                // its QR image only once getUserInviteCode's response has been handled.
                layoutBackground.setVisibility(View.VISIBLE);
                getUserInviteCode();
                break;
            case R.id.txt_save:
                SaveImageUtils.saveImageToGallerys(getActivity(),bitmap);
                break;
            case R.id.view_background:
                // Tapping the dim backdrop of the poster overlay hides it again.
                layoutBackground.setVisibility(View.GONE);
                break;
            case R.id.txt_check:
                v.getContext().startActivity(new Intent(getActivity(), MeetActivity.class));
                break;
            case R.id.layout_quota:
                v.getContext().startActivity(new Intent(getActivity(), MeetActivity.class));
                break;
        }
    }

    @Override
    protected void afterUI() {
        // Only builds the popup; nothing shows it until activateComeAcross receives a 406.
        showWindow();
    }
    private void showWindow(){
        View mPopView= View.inflate(getActivity(),R.layout.layout_meet,null);
        mPopView.findViewById(R.id.layout_bg).setOnClickListener(this);
        // layout_window and et_code go to onClick but match no case there, so tapping the panel or
        // the field does nothing, while tapping layout_bg dismisses the popup.
        mPopView.findViewById(R.id.layout_window).setOnClickListener(this);
        etCode = mPopView.findViewById(R.id.et_code);
        etCode.setOnClickListener(this);
        // This layout_active lives in the popup view and gets its own listener, separate from the
        // fragment's layoutActive case in onClick.
        mPopView.findViewById(R.id.layout_active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so initData and dismiss run right away without
                // waiting; on a 200 response activateComeAcrossByCode calls initData once more.
                activateComeAcrossByCode();
                initData();
                codeWindow.dismiss();
            }
        });

       // Sized to the whole screen so the backdrop covers everything behind the panel; focusable,
       // so that the code field takes focus and the keyboard.
       codeWindow = new PopupWindow(mPopView, YoYoApp.screenWidth(), YoYoApp.screenHeight(), true);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Scrolls the page back to the top whenever the fragment pauses, so it reopens at the
        // header.
        svMeet.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed re-fetch is ignored, and the screen keeps whatever the last initData drew.
        UserManager.retryToGetUserInfo(3, new UserManager.UserInfoCompletion() {
            @Override
            public void operationSucceed(boolean b) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });

            }

            @Override
            public void operationFailed() {

            }
        });

    }


    /**
     * If no user is cached the method returns without touching any view; otherwise it fills the
     * header, starts both list requests and the level request, and switches the layout into its
     * activated state (activate button hidden, list, rule, invite, quota and level sections
     * shown).
     */
    public  void initData(){
        UserBean userInfo = UserManager.sharedInfo().getMyInfo();
        if(userInfo!=null){
            if(userInfo.getUsernickname()!=null){
                txtName.setText(userInfo.getUsernickname());
            }
            // Null counts are shown as "0"; txtQuota and tvActive both display pet_sumday.
            txtQuota.setText(userInfo.getPet_sumday()!=null?String.valueOf(userInfo.getPet_sumday()):"0");
            tvCharm.setText("动物数量："+(userInfo.getPet_num()!=null?String.valueOf(userInfo.getPet_num()):"0"));
            tvActive.setText("喂养天数："+(userInfo.getPet_sumday()!=null?String.valueOf(userInfo.getPet_sumday()):"0"));
            if(userInfo.getUserphoto()!=null){
                GlideUtil.loadImage(userInfo.getUserphoto(),80,imgPhoto,false);
            }
            // Each call sends both list requests again and replaces the adapters, so the repeated
            // calls from refresh, resume and activation rebuild both lists each time.
            comeAcrossFriends();
            getNewComeAcrossFriends();
            layoutActive.setVisibility(View.GONE);
            layoutMeet.setVisibility(View.VISIBLE);
            layoutWay.setVisibility(View.GONE);
            layoutRule.setVisibility(View.VISIBLE);
            layoutInvite.setVisibility(View.VISIBLE);
            layoutQuota.setVisibility(View.VISIBLE);
            layoutLevel.setVisibility(View.VISIBLE);
            //活跃等级进度
            UserManager.retryToGetActiveLevels(3, new UserManager.UserInfoCompletion() {
                @Override
                public void operationSucceed(boolean b) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<LevelBean> levelBeans = UserManager.sharedInfo().getActiveLevels();
                            // Walks the levels in list order and stops at the first whose score is
                            // above the user's score; that is taken as the next level and the
                            // entry before it as the current one. Example: scores 0, 100, 300 and
                            // a user score of 150 stop at index 2, showing "150/300" and the level
                            // of the 100 entry. If no score is above the user's, the texts stay
                            // unchanged.
                            for (int i = 0; i < levelBeans.size(); i++) {
                                // userInfo is the UserBean captured when initData ran, not a value
                                // read again when the callback fires.
                                if (levelBeans.get(i).getScore() > userInfo.getActivityscore()) {
                                    txtActive.setText(userInfo.getActivityscore() + "/" + levelBeans.get(i).getScore());
                                    if (pbActive != null) {
                                        pbActive.setMax(levelBeans.get(i).getScore());
                                        pbActive.setProgress(userInfo.getActivityscore());
                                    }
                                    tvActive.setText("活跃等级 " + levelBeans.get(i - 1).getLevel());
                                    // ProgressBar.setMin exists only from API 26, hence the
                                    // version check.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && pbActive != null) {
                                        pbActive.setMin(levelBeans.get(i-1).getScore());
                                    }
                                    break;
                                }
                            }
                        }
                    });

                }

                @Override
                public void operationFailed() {

                }
            });
        }
    }
    private void comeAcrossFriends(){
        // Asks for the user's adopted animals with arguments 0 and 5 and the saved token; a
        // response with any code other than 200 is ignored without a message.
        FGRequest.getUserAdoptAnimals(UserManager.sharedInfo().getToken(), 0, 5, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("信息获取失败，请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if(responseBean.getRetCode()==200){
                            adopts = ResponseBean.objectArrayInstance(responseBean.getData(), RYAnimalBean.class);
                            // An empty or missing list leaves the pager's earlier adapter and
                            // visibility in place.
                            if(adopts!=null&&adopts.size()>0){
                                viewPager.setVisibility(View.VISIBLE);
                                meetAdapter = new MeetAdapter(adopts, new MeetAdapter.OnMeetClickListener() {
                                    @Override
                                    public void checkUser(RYAnimalBean ryAnimalBean) {
                                        Intent intent = new Intent(getActivity(), RYAnimalInfoActivity.class);
                                        if(ryAnimalBean.getRelid()!=null&&ryAnimalBean.getRelid()>0){
                                            intent.putExtra("REL_ID",ryAnimalBean.getRelid());
                                        }
                                        intent.putExtra("ANIMAL_ID",ryAnimalBean.getAnimalid());
                                        intent.putExtra("ANIMAL_CODE",ryAnimalBean.getAnimalcode());
                                        intent.putExtra("ANIMAL_NAME",ryAnimalBean.getName());
                                        intent.putExtra("ANIMAL_PHOTO",ryAnimalBean.getPhoto());
                                        intent.putExtra("ADOPT",ryAnimalBean.getAdopt());
                                        if(ryAnimalBean.getBuyuser()!=null){
                                            intent.putExtra("BUY_USER",ryAnimalBean.getBuyuser().intValue());
                                        }

                                        startActivity(intent);

                                    }
                                });
                                // The transformer is given both the pager and the adapter, and is
                                // installed as the page transformer after the adapter is set.
                                shadowTransformer = new ShadowTransformer(viewPager, meetAdapter);
                                shadowTransformer.enableScaling(true);
                                viewPager.setAdapter(meetAdapter);
                                viewPager.setPageTransformer(false, shadowTransformer);
                                // Keeps up to three pages on each side of the current one alive,
                                // so the scaled neighbour cards are already laid out when they
                                // slide in.
                                viewPager.setOffscreenPageLimit(3);
                            }


                        }

                    }
                });
            }
        });
    }
    private void getNewComeAcrossFriends(){
        // Same pattern as comeAcrossFriends with arguments 0 and 15, but a new adapter and layout
        // manager are set on every 200 response without checking the list size.
        FGRequest.getUserAnimals(UserManager.sharedInfo().getToken(), 0,15, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("信息获取失败，请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if(responseBean.getRetCode()==200){
                            users = ResponseBean.objectArrayInstance(responseBean.getData(), RYAnimalBean.class);
                            meet2Adapter = new Meet2Adapter(users, getActivity(), new Meet2Adapter.OnUserClickListener() {
                                @Override
                                public void willChat(Long userId) {
                                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                                    intent.putExtra("CHAT_TYPE", TIMConversationType.C2C);
                                    intent.putExtra("CHAT_IDENTITY", String.valueOf(userId));
                                    startActivity(intent);
                                }

                                @Override
                                public void previewUser(RYAnimalBean ryAnimalBean) {
                                    Intent intent = new Intent(getActivity(), RYAnimalInfoActivity.class);
                                    if(ryAnimalBean.getRelid()!=null&&ryAnimalBean.getRelid()>0){
                                        intent.putExtra("REL_ID",ryAnimalBean.getRelid());
                                    }
                                    intent.putExtra("ANIMAL_ID",ryAnimalBean.getAnimalid());
                                    intent.putExtra("ANIMAL_CODE",ryAnimalBean.getAnimalcode());
                                    intent.putExtra("ANIMAL_NAME",ryAnimalBean.getName());
                                    intent.putExtra("ANIMAL_PHOTO",ryAnimalBean.getPhoto());
                                    intent.putExtra("ADOPT",ryAnimalBean.getAdopt());
                                    // Unlike checkUser above, BUY_USER is always put here, as 0
                                    // when the animal has none.
                                    intent.putExtra("BUY_USER",ryAnimalBean.getBuyuser()!=null?ryAnimalBean.getBuyuser():0);
                                    startActivity(intent);
                                }
                            },getActivity());
                            rvMeet.setLayoutManager(new LinearLayoutManager(getActivity()));
                            rvMeet.setAdapter(meet2Adapter);
                        }

                    }
                });
            }
        });
    }
    private void activateComeAcross(){
        // Three outcomes: 200 shows the server message and re-fetches the user before initData
        // runs again; 406 opens the activation-code popup; any other code just shows the server
        // message.
        FGRequest.ActivateComeAcross(UserManager.sharedInfo().getToken(), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("激活失败，请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if(responseBean.getRetCode()==200){
                            showToastShortTime(responseBean.getRetDesc());
                            UserManager.retryToGetUserInfo(3, new UserManager.UserInfoCompletion() {
                                @Override
                                public void operationSucceed(boolean b) {
                                    if (getActivity() == null) return;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initData();
                                        }
                                    });

                                }

                                @Override
                                public void operationFailed() {

                                }
                            });
                        }else if(responseBean.getRetCode()==406){
                            // The popup is screen-sized, so the anchor below txtName mainly sets
                            // where its top edge starts.
                            codeWindow.showAsDropDown(txtName);
                        }else{
                            showToastShortTime(responseBean.getRetDesc());
                        }

                    }
                });
            }
        });
    }
    private void activateComeAcrossByCode(){
        // Sends the text typed into the popup field at the moment of the tap; the 406 branch and
        // the final else behave the same, each showing the server's message.
        FGRequest.ActivateComeAcrossByCode(UserManager.sharedInfo().getToken(), etCode.getText().toString(), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastShortTime("激活失败，请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(String responseString) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean responseBean = ResponseBean.responseForString(responseString);
                        if(responseBean.getRetCode()==200){
                            showToastShortTime(responseBean.getRetDesc());
                            initData();
                        }else if(responseBean.getRetCode()==406){
                            showToastShortTime(responseBean.getRetDesc());
                        }
                        else{
                            showToastShortTime(responseBean.getRetDesc());
                        }

                    }
                });
            }
        });
    }
    private void getUserInviteCode(){
        // Only a 200 response posts its work to the UI thread; both failure paths call
        // showToastShortTime directly from the callback.
        FGRequest.getUserInviteCode(UserManager.sharedInfo().getToken(), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                if (getActivity() == null) return;
                showToastShortTime("生成二维码失败，请检查网络");
            }

            @Override
            public void netSuccess(String responseString) {
                if (getActivity() == null) return;
                final ResponseBean responseBean = ResponseBean.responseForString(responseString);
                if(responseBean.getRetCode()==200){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                             // Encodes the invite link plus the returned code into a 50dp square
                             // QR image.
                             Bitmap qrBitmap = CodeUtils.createImage("https://invite.example/invite/invite.html?invitecode="+responseBean.getData().toString(),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50),
                                    null
                                    );
                             imgPoster.setImageBitmap(qrBitmap);
                            // The image is set first and the drawing cache is captured after it,
                            // so the saved poster bitmap is meant to include the QR code.
                            layoutPoster.setDrawingCacheEnabled(true);
                            layoutPoster.buildDrawingCache();
                            bitmap = layoutPoster.getDrawingCache();

                        }
                    });

                }else{
                    showToastShortTime(responseBean.getRetDesc());
                }

            }
        });
    }
}

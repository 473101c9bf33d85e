/*
 * Shows the detail screen for one box. It reads the box and charity ids from the launching intent,
 * builds a tab strip over a ViewPager2 whose pages come from BoxInfoSlideAdapter, and then fetches
 * the box detail from the server. When a 200 reply arrives, the parsed RYBoxDetailBean is stored
 * in boxDetail, and refeshinfo fills the header name, toolbar title, photos and purchase buttons
 * from it. A listener on the app bar shows the toolbar title only when the header is fully
 * collapsed. boxDetail is null until the fetch succeeds, so refeshinfo and the buy-button handlers
 * rely on that order.
 */
package com.cydenex.FGroup.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cydenex.FGroup.Adapter.BoxInfoSlideAdapter;
import com.cydenex.FGroup.Bean.RYBoxDetailBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Fragment.Group2Fragment;
import com.cydenex.FGroup.Fragment.GroupListFragment;
import com.cydenex.FGroup.Fragment.RYAnimalListFragment;
import com.cydenex.FGroup.Fragment.RYBoxInfoFragment;
import com.cydenex.FGroup.Fragment.RYTinFragment;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.MyStatusBarUtil;

public class RYBoxInfoActivity extends FGBaseActivity {

    /**
     * Intent extra keys that callers use to pass the box and charity ids. prepareUI reads both as
     * ints and falls back to 0 when one is absent.
     */
    public static final String BOX_ID = "BOX_ID";
    public static final String CHARITY_ID = "CHARITY_ID";


    private ViewPager2 viewPager2;
    private TabLayout tabLayout;
    private Activity context;
    private Integer boxid;
    private Integer charityid;

    private AppBarLayout app_bar_layout;
    private TextView toolbartitle;

    /**
     * Holds the parsed server reply. It stays null until getBoxDetail returns 200, and is then
     * read by refeshinfo and by the buy-button click handlers.
     */
    private RYBoxDetailBean boxDetail;
    @Override
    protected int bindLayoutId() {
        return R.layout.activity_boxinfo;
    }

    @Override
    protected void afterUI() {
        getBoxInfo();
    }

    @Override
    public void prepareUI() {
        MyStatusBarUtil.setAndroidNativeLightStatusBar(this,true);
        // A missing extra yields 0, and that 0 is still passed to the adapter and to the detail
        // request.
        boxid = getIntent().getIntExtra(BOX_ID,0);
        charityid = getIntent().getIntExtra(CHARITY_ID,0);


        tabLayout = findViewById(R.id.tabs);
        viewPager2 = findViewById(R.id.view_pager);
        context = this;

        // onConfigureTab looks up tab labels by page position, so each adapter position needs a
        // matching entry here.
        String[] titles = {"基地信息", "基地动物","成员"};
        //每个页面的Fragment数据集合
        Fragment[] fragments = {RYTinFragment.newInstance(),RYBoxInfoFragment.newInstance("0"),RYAnimalListFragment.newInstance("2"), GroupListFragment.newInstance(Group2Fragment.FindType.FIND_TYPE_MINE)};


        BoxInfoSlideAdapter adapter = new BoxInfoSlideAdapter(this,boxid,charityid);
        viewPager2.setAdapter(adapter);
        // The pager opens on the second page (index 1), not the first. The offscreen limit of 3
        // keeps neighbouring pages alive, so switching tabs does not recreate them.
        viewPager2.setCurrentItem(1);
        viewPager2.setOffscreenPageLimit(3);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout,viewPager2,new TabLayoutMediator.TabConfigurationStrategy(){
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        });
        tabLayoutMediator.attach();

        app_bar_layout = findViewById(R.id.app_bar_layout);
        toolbartitle = findViewById(R.id.toolbartitle);

        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and falls to minus the total
                // scroll range when fully collapsed. With a range of 300, an offset of -300 gives
                // 300 >= 300 and shows the title, while -299 hides it.
                if (Math.abs(verticalOffset) >= app_bar_layout.getTotalScrollRange()) {
                    //增加一个判断，只有在verticalOffset为最小值时才去实现功能
                    toolbartitle.setVisibility(View.VISIBLE);
                    MyStatusBarUtil.setAndroidNativeLightStatusBar(context,true);
                } else {
                    toolbartitle.setVisibility(View.GONE);
                    MyStatusBarUtil.setAndroidNativeLightStatusBar(context,false);
                }
            }
        });





    }

    /**
     * Must run only after boxDetail is set, because every getBox() call here dereferences it.
     * getBoxInfo calls it on the UI thread after a 200 reply.
     */
    private void refeshinfo() {
        TextView name = findViewById(R.id.name);
        name.setText(boxDetail.getBox().getBoxname());
        ImageView uphoto_img = findViewById(R.id.uphoto_image);
        ImageView back_img = findViewById(R.id.back_image);
        TextView mood = findViewById(R.id.me_mood);
        toolbartitle.setText(boxDetail.getBox().getBoxname());

        // The general button is always wired. The dog and cat buttons below are shown only when
        // their counts are non-null and non-zero. Every button opens RYBuyTinActivity with the box
        // id and name plus its own TIN_ID.
        findViewById(R.id.btn_tongyong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RYBuyTinActivity.class);
                intent.putExtra("TIN_ID",100);
                intent.putExtra("F_BOX_ID",boxDetail.getBox().getBoxid());
                intent.putExtra("F_BOX_NAME",boxDetail.getBox().getBoxname());
                startActivity(intent);
            }
        });
        if(boxDetail.getBox().getDognum() == null || boxDetail.getBox().getDognum().equals(0)) {
            findViewById(R.id.btn_wangwang).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_wangwang).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_wangwang).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RYBuyTinActivity.class);
                    intent.putExtra("TIN_ID",101);
                    intent.putExtra("F_BOX_ID",boxDetail.getBox().getBoxid());
                    intent.putExtra("F_BOX_NAME",boxDetail.getBox().getBoxname());
                    startActivity(intent);
                }
            });
        }
        if(boxDetail.getBox().getCatnum() == null || boxDetail.getBox().getCatnum().equals(0)) {
            findViewById(R.id.btn_miaomiao).setVisibility(View.GONE);

        } else {
            findViewById(R.id.btn_miaomiao).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_miaomiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RYBuyTinActivity.class);
                    intent.putExtra("TIN_ID",102);
                    intent.putExtra("F_BOX_ID",boxDetail.getBox().getBoxid());
                    intent.putExtra("F_BOX_NAME",boxDetail.getBox().getBoxname());
                    startActivity(intent);
                }
            });
        }

        // Both URLs point at the same stored photo with different resize parameters: 100 by 100
        // for the avatar, and height 200 with width 400 for the background.
        String uphoto = FGStringBuilder.getFormat().append("http://images.example/").append(boxDetail.getBox().getPhoto()).append("?x-oss-process=image/resize,m_mfit,h_").append("100").append(",w_").append("100").build();
        String backphoto = FGStringBuilder.getFormat().append("http://images.example/").append(boxDetail.getBox().getPhoto()).append("?x-oss-process=image/resize,m_mfit,h_").append("200").append(",w_").append("400").build();

        // The default avatar stands in for either image, both while it loads and when the load
        // fails.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this).load(uphoto).apply(options).into(uphoto_img);
        Glide.with(this).load(backphoto).apply(options).into(back_img);




    }


    /**
     * Both callbacks hop to the UI thread. A network failure only posts an empty runnable, so the
     * header stays unfilled and no message is shown.
     */
    private void getBoxInfo() {
        FGRequest.getBoxDetail(boxid, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            @Override
            public void netSuccess(String responseString) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // A reply after the screen is gone is dropped: Glide loads for no destroyed screen.
                       if (isDestroyed()) return;
                       ResponseBean responseBean = ResponseBean.responseForString(responseString);
                       // Only retCode 200 counts as success. Any other code shows the server's
                       // retDesc as a toast and leaves boxDetail unchanged.
                       if (responseBean.getRetCode() == 200) {
                           boxDetail = ResponseBean.objectInstance(responseBean.getData(),RYBoxDetailBean.class);
                           refeshinfo();
                       } else {
                           showToastShortTime(responseBean.getRetDesc());
                       }
                   }
               });
            }
        });



    }



}

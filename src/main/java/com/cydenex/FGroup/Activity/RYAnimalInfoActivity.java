/*
 * Shows an animal's profile page and the actions the viewer may take on it. prepareUI copies the
 * launch extras into fields, wires three tab titles to a pager, and toggles the toolbar title and
 * status bar style as the header collapses. afterUI then calls refeshinfo, which fills the header
 * and decides which action buttons appear from relid, the buyer id and the adopt state. Naming and
 * messaging go through InputActivity for a result, and onActivityResult sends the entered text to
 * the server with the relation id; confirming receipt posts the animal id instead. A successful
 * rename updates the shared animalname field in place.
 */
package com.cydenex.FGroup.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.cydenex.FGroup.Adapter.AnimalSlideAdapter;
import com.cydenex.FGroup.Bean.RYAnimalDetailBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Fragment.Group2Fragment;
import com.cydenex.FGroup.Fragment.GroupListFragment;
import com.cydenex.FGroup.Fragment.RYAnimalListFragment;
import com.cydenex.FGroup.Fragment.RYBoxInfoFragment;
import com.cydenex.FGroup.Fragment.RYTinFragment;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.MyStatusBarUtil;

public class RYAnimalInfoActivity extends FGBaseActivity {
    public static final String ANIMAL_ID =  "ANIMAL_ID";
    public static final String ANIMAL_NAME =  "ANIMAL_NAME";
    public static final String ANIMAL_PHOTO =  "ANIMAL_PHOTO";

    public static final String ANIMAL_CODE =  "ANIMAL_CODE";
    public static final String BUY_USER =  "BUY_USER";
    public static final String REL_ID =  "REL_ID";

    /**
     * refeshinfo reads this state in two ways. A value of 2, combined with a buyer matching the
     * signed-in user, shows the confirm button. A value of 1 shows the button that opens
     * RYBuyAdoptActivity.
     */
    public static final String ADOPT =  "ADOPT";



    private Long animalid;
    private String animalname;
    private String photo;
    private String animalcode;
    private Integer buyuserid;
    private Integer adopt;

    /**
     * A relation id above 0 switches the page to the service, naming and message actions. It is 0
     * when the extra is missing.
     */
    private Long relid;
    private RYAnimalDetailBean animalDetail;
    private TabLayout tabLayout;
    private ViewPager2 viewPager2;

    private AppBarLayout app_bar_layout;
    private TextView toolbartitle, txtname;

    /**
     * This field holds the activity itself so anonymous listeners can pass it wherever a Context
     * or Activity is needed.
     */
    private Activity context;

    @Override
    public void prepareUI() {
        MyStatusBarUtil.setAndroidNativeLightStatusBar(this,true);
        // Numeric extras default to 0 when absent, which refeshinfo reads as no relation and no
        // buyer.
        animalid = getIntent().getLongExtra(ANIMAL_ID,0);
        relid = getIntent().getLongExtra(REL_ID,0);
        animalname = getIntent().getStringExtra(ANIMAL_NAME);
        photo = getIntent().getStringExtra(ANIMAL_PHOTO);
        animalcode = getIntent().getStringExtra(ANIMAL_CODE);
        buyuserid = getIntent().getIntExtra(BUY_USER,0);
        adopt = getIntent().getIntExtra(ADOPT,0);

        tabLayout = findViewById(R.id.tabs);
        viewPager2 = findViewById(R.id.view_pager);
        context = this;
        // Tab titles are looked up by page position, so the adapter must not report more than
        // three pages.
        final String[] titles = {"动物信息", "动态", "历任主人"};
        final Fragment[] fragments = {
                RYTinFragment.newInstance(),
                RYBoxInfoFragment.newInstance("0"),
                RYAnimalListFragment.newInstance("2"),
                GroupListFragment.newInstance(Group2Fragment.FindType.FIND_TYPE_MINE)
        };
        AnimalSlideAdapter animalSlideAdapter = new AnimalSlideAdapter(this, animalid, relid);
        viewPager2.setAdapter(animalSlideAdapter);
        // The pager opens on the second tab (动态) rather than the first.
        viewPager2.setCurrentItem(1);
        // With three tabs, a limit of three pages on each side keeps every page alive once it has
        // been created.
        viewPager2.setOffscreenPageLimit(3);
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(titles[position]);
            }
        }).attach();

        this.app_bar_layout = findViewById(R.id.app_bar_layout);
        this.toolbartitle = findViewById(R.id.toolbartitle);
        this.txtname = findViewById(R.id.name);

        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // offset 为0表示展开，最小值为AppBarLayout高度-Toolbar高度
                // 折叠到最小时verticalOffset = -appBarLayout.getTotalScrollRange()
                if (Math.abs(verticalOffset) >= app_bar_layout.getTotalScrollRange()) {
                    // Collapsed
                    toolbartitle.setVisibility(View.VISIBLE);
                    // Example: with a scroll range of 300, an offset of -300 shows the title and
                    // turns the light status bar mode on, while any offset from 0 to -299 hides
                    // the title and turns it off.
                    MyStatusBarUtil.setAndroidNativeLightStatusBar(context,true);
                } else {
                    // Not collapsed
                    toolbartitle.setVisibility(View.GONE);
                    MyStatusBarUtil.setAndroidNativeLightStatusBar(context,false);
                }
            }
        });

    }

    @Override
    protected void afterUI() {
        // This runs after prepareUI, so txtname and toolbartitle are already bound when refeshinfo
        // uses them.
        refeshinfo();
    }

    private void refeshinfo()
    {
        txtname.setText(animalname);
        ImageView ivPhoto = findViewById(R.id.uphoto_image);
        ImageView ivback = findViewById(R.id.back_image);
        TextView mood = findViewById(R.id.me_mood);
        mood.setText("编号："+animalcode);
        toolbartitle.setText(animalname);

        View tvbtn = findViewById(R.id.btn_tongyong);
        tvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Buttons are chosen case by case. A relation id shows the service, naming and message
        // buttons. Otherwise, the buyer who matches the signed-in user with adopt 2 gets the
        // confirm button. Otherwise, adopt 1 shows the adopt button and anything else hides the
        // three shared buttons. btn_mingming and btn_liuyan are touched only in the first case, so
        // elsewhere they keep the layout's visibility.
        if(this.relid>0)
        {
            findViewById(R.id.btn_wangwang).setVisibility(View.GONE);
            findViewById(R.id.btn_tongyong).setVisibility(View.GONE);
            findViewById(R.id.btn_miaomiao).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_mingming).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_liuyan).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_miaomiao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the relation id, name and photo path to RYBuyServiceActivity, which is
                    // started without waiting for a result.
                    Intent intent = new Intent(context,RYBuyServiceActivity.class);
                    intent.putExtra("BUY_REL_ID",relid);
                    intent.putExtra("BUY_ANIMALNAME",animalname);
                    intent.putExtra("BUY_ANIMALPHOTO",photo);
                    context.startActivity(intent);
                }
            });

            findViewById(R.id.btn_mingming).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,InputActivity.class);
                    // InputActivity receives initial text, a hint, a title and a maximum length,
                    // and a null name becomes empty initial text. Request code 0 marks this as a
                    // rename in onActivityResult.
                    intent.putExtra("INPUT_INIT_KEY",(animalname==null?"":animalname));
                    intent.putExtra("INPUT_HINT_KEY","输入名称");
                    intent.putExtra("INPUT_TITLE_KEY","给ta起名");
                    intent.putExtra("INPUT_MAX_KEY",16);
                    startActivityForResult(intent,0);
                }
            });

            findViewById(R.id.btn_liuyan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,InputActivity.class);
                    intent.putExtra("INPUT_INIT_KEY","");
                    intent.putExtra("INPUT_HINT_KEY","输入留言");
                    intent.putExtra("INPUT_TITLE_KEY","给ta留言");
                    intent.putExtra("INPUT_MAX_KEY",116);
                    // Request code 1 marks this as a message, which starts empty and is limited to
                    // 116 characters.
                    startActivityForResult(intent,1);
                }
            });
        }
        else if(this.buyuserid>0 && this.buyuserid.equals(UserManager.sharedInfo().getMyInfo().getUserid().intValue()) && adopt.equals(2))
        {

            findViewById(R.id.btn_wangwang).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_tongyong).setVisibility(View.GONE);
            findViewById(R.id.btn_miaomiao).setVisibility(View.GONE);

            findViewById(R.id.btn_wangwang).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("您确认已实际接到小动物？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Only the positive button sends the confirmation; 取消 just closes the
                            // dialog.
                            confirmanimal();
                        }
                    });
                    builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }
        else
        {
            if(adopt.equals(1))
            {
                findViewById(R.id.btn_wangwang).setVisibility(View.GONE);
                findViewById(R.id.btn_tongyong).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_miaomiao).setVisibility(View.GONE);
                findViewById(R.id.btn_tongyong).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context,RYBuyAdoptActivity.class);

                        // Adoption is keyed by the animal id, not the relation id, and is started
                        // without waiting for a result.
                        intent.putExtra("ADOPT_ANIMAL_ID",animalid);
                        intent.putExtra("ADOPT_ANIMALNAME",animalname);
                        intent.putExtra("ADOPT_ANIMALPHOTO",photo);
                        context.startActivity(intent);


                    }
                });
            }
            else
            {
                findViewById(R.id.btn_wangwang).setVisibility(View.GONE);
                findViewById(R.id.btn_tongyong).setVisibility(View.GONE);
                findViewById(R.id.btn_miaomiao).setVisibility(View.GONE);
            }

        }

        // The same stored photo path is requested twice through the image host's resize query:
        // 100×100 for the avatar, and 200 high by 400 wide for the background.
        String imgUrl =  FGStringBuilder.getFormat()
                .append("http://image.app-host.example/").append(photo)
                .append("?x-oss-process=image/resize,m_mfit,h_")
                .append("100")
                .append(",w_")
                .append("100")
                .build();
        String backUrl =  FGStringBuilder.getFormat()
                .append("http://image.app-host.example/").append(photo)
                .append("?x-oss-process=image/resize,m_mfit,h_")
                .append("200")
                .append(",w_")
                .append("400")
                .build();

        // Both images use the default avatar as placeholder and error image, are center-cropped
        // and are cached on disk in every form.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this).load(imgUrl).apply(options).into(ivPhoto);
        Glide.with(this).load(backUrl).apply(options).into(ivback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the rename started by btn_mingming and 1 is the message from
        // btn_liuyan. Results other than RESULT_OK do nothing.
        if(requestCode==0)
        {

            if(resultCode==Activity.RESULT_OK)
            {

                final String editanimalname = data.getStringExtra("INPUT_RESULT_KEY");
                // Sends the new name together with the relation id cast to int.
                FGRequest.nameAnimal(UserManager.sharedInfo().getToken(), this.relid.intValue(), editanimalname, new FGRequest.RequestBack() {
                    @Override
                    public void netSuccess(String responseString) {
                        // Handling moves to the UI thread because it updates views and the field
                        // they display.
                        RYAnimalInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ResponseBean rb = ResponseBean.responseForString(responseString);
                                showToastShortTime(rb.getRetDesc());
                                // The server's description is shown either way, but only a 200
                                // result code writes the new name into animalname and both title
                                // views.
                                if(rb.getRetCode()==200)
                                {
                                    animalname = editanimalname;
                                    txtname.setText(animalname);
                                    toolbartitle.setText(animalname);
                                }

                            }
                        });

                    }

                    @Override
                    public void netFailed() {

                    }
                });
            }
        }
        else
        if(requestCode==1)
        {

            if(resultCode==Activity.RESULT_OK)
            {
                final String message = data.getStringExtra("INPUT_RESULT_KEY");

                // Only the server's description is shown for a message; no local field or view
                // changes.
                FGRequest.msgToAnimal(UserManager.sharedInfo().getToken(), this.relid.intValue(), message, new FGRequest.RequestBack() {
                    @Override
                    public void netSuccess(String responseString) {
                        ResponseBean rb = ResponseBean.responseForString(responseString);
                        showToastShortTime(rb.getRetDesc());
                    }

                    @Override
                    public void netFailed() {

                    }
                });
            }
        }
    }

    private void confirmanimal()
    {
        // Confirms receipt using the animal id, not the relation id. The server's description is
        // shown as a toast and the page is not refreshed.
        FGRequest.confirmAnimal(UserManager.sharedInfo().getToken(), this.animalid.intValue(), new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String responseString) {
                ResponseBean rb = ResponseBean.responseForString(responseString);
                showToastShortTime(rb.getRetDesc());
            }

            @Override
            public void netFailed() {

            }
        });

    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_animalinfo;
    }

}

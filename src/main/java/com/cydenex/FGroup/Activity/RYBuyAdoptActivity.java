/*
 * Presents the adoption checkout for one animal. The launching intent supplies the animal id, name
 * and photo; the name and image are shown at once, and getTinInfo fetches the animal's detail to
 * fill in the adoption and guardian prices. Tapping the buy area calls buyorder, which asks the
 * server for an adoption order and hands the returned payment fields to the WeChat SDK through
 * YoYoApp.iwxapi. initTaskPicker builds a picker that maps a chosen row to a feeding option and
 * price, using tininfo from the detail fetch. Network replies are parsed on the callback thread,
 * and view updates are posted with runOnUiThread.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.cydenex.FGroup.Bean.RYAnimalDetailBean;
import com.cydenex.FGroup.Bean.RYPayOrderBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.YoYoApp;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.regex.Pattern;

public class RYBuyAdoptActivity extends FGBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the animal's id (a long), display name and photo, all read in
     * prepareUI.
     */
    public static final String ADOPT_ANIMAL_ID = "ADOPT_ANIMAL_ID";
    public static final String ADOPT_ANIMALNAME = "ADOPT_ANIMALNAME";
    public static final String ADOPT_ANIMALPHOTO = "ADOPT_ANIMALPHOTO";
    private TextView txtPrice;
    private TextView txtDes;
    private TextView txtshprice;
    private TextView taskname;
    private TextView buybtn;
    private TextView titletxt;
    private ImageView imgItem;
    private RelativeLayout buylayout;
    private RelativeLayout chosedb;
    private String animalname;
    private String animalphoto;
    /**
     * Animal detail from getAnimalDetailById. It stays null until that request returns 200, and is
     * read by showTinInfo and the task picker.
     */
    private RYAnimalDetailBean tininfo;
    private OptionsPickerView taskPicker;

    private Integer tasknum;
    private Integer feeddays;
    private String feedprice;
    private Long animalid = null;
    /**
     * Besides -1, a value of -2 marks the five-portion option, and any other value is an
     * animaltaskid taken from the task list.
     */
    private Integer chosedtask = -1;//-1 未选任务
    private Integer selectposition = 0;
    /**
     * Default picker rows. initTaskPicker replaces this array with a longer one when the detail
     * carries tasks, keeping these two rows at indices 0 and 1.
     */
    private String[] taskShowList = {"基础口粮","基础口粮*5份"};
    @Override
    protected int bindLayoutId() {
        return R.layout.activity_buy_adopt;
    }


    @Override
    protected void prepareUI() {
        txtPrice = findViewById(R.id.tinprice);
        txtDes = findViewById(R.id.tindes);
        txtshprice = findViewById(R.id.sprice);
        buybtn = findViewById(R.id.buydes);
        imgItem = findViewById(R.id.itemimg);
        titletxt = findViewById(R.id.titletxt);
        buylayout = findViewById(R.id.buylayout);
        chosedb = findViewById(R.id.chosedb);
        taskname = findViewById(R.id.dbname);
        // Defaults to -1 when the extra is missing, which the > 0 check in buyorder rejects.
        animalid = getIntent().getLongExtra(ADOPT_ANIMAL_ID, -1L);
        animalname = getIntent().getStringExtra(ADOPT_ANIMALNAME);
        animalphoto = getIntent().getStringExtra(ADOPT_ANIMALPHOTO);
        titletxt.setText(animalname);
        txtDes.setText(animalname);
        if( animalphoto != null ) {
            String photoUrl;
            // A photo value that matches this full-URL pattern (an http or https scheme in any
            // letter case) is loaded as it is. Any other value is treated as a stored file name
            // and prefixed with the image host, so "cat.jpg" becomes the host address followed by
            // cat.jpg.
            Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
            if (pattern.matcher(animalphoto).matches()) {
                photoUrl = animalphoto;
            } else {
                photoUrl = FGStringBuilder.getFormat().append("http://images.example/").append(animalphoto).build();
            }
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(imgItem.getContext()).load(photoUrl).apply(options).into(imgItem);
        }

        findViewById(R.id.backbth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyorder();
            }
        });
        chosedb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gochosedb();
            }
        });

        // Fetched here, right after the listeners are set. The prices stay blank until the reply
        // arrives.
        getTinInfo();



    }

    @Override
    protected void afterUI() {

    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id. Ids other than the two handled here fall through with no
        // effect.
        switch (view.getId()){
            case R.id.layout_more:
                showMore(view);
                break;
            case R.id.layout_back:
                finish();
                break;

        }
    }

    private void showMore(View view) {

    }

    /**
     * Needs a positive animal id. The request also carries the current user's token from
     * UserManager.
     */
    private void buyorder() {
        if( animalid !=null && animalid > 0) {
            FGRequest.getAdoptOrder(UserManager.sharedInfo().getToken(),animalid, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("获取用户信息失败，请检查网络");
                }

                @Override
                public void netSuccess(String responseString) {
                    ResponseBean responseBean = ResponseBean.responseForString(responseString);
                    if (responseBean.getRetCode() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The WeChat payment request is built from this order. App id,
                                // partner id, nonce and timestamp come from paydata, prepayId
                                // comes from the order itself, and packageValue is the fixed
                                // string the SDK expects.
                                RYPayOrderBean payOrderBean = ResponseBean.objectInstance(responseBean.getData(), RYPayOrderBean.class);

                                PayReq req = new PayReq();
                                req.appId = payOrderBean.getPaydata().getAppId();
                                req.partnerId = payOrderBean.getPaydata().getPartnerId();
                                req.prepayId = payOrderBean.getPrepayId();
                                req.packageValue = "Sign=WXPay";
                                req.nonceStr = payOrderBean.getPaydata().getNonceStr();
                                req.timeStamp = payOrderBean.getPaydata().getTimeStamp();
                                // The signature sent is paySign without its last character, so a
                                // paySign of "ABCD" goes out as "ABC".
                                req.sign = payOrderBean.getPaydata().getPaySign().substring(0,payOrderBean.getPaydata().getPaySign().length() - 1) ;
                                YoYoApp.iwxapi.sendReq(req);


                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastShortTime(responseBean.getRetDesc());
                            }
                        });
                    }
                }
            });
        } else {
            showToastShortTime("未获取投喂关系号");
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void gochosedb() {
    }

    private void getTinInfo() {
        // The long animal id is narrowed with an int cast for this request.
        FGRequest.getAnimalDetailById((int)animalid.longValue(), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取用户信息失败，请检查网络");
            }

            @Override
            public void netSuccess(String responseString) {
                ResponseBean responseBean = ResponseBean.responseForString(responseString);
                if (responseBean.getRetCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tininfo = ResponseBean.objectInstance(responseBean.getData(),RYAnimalDetailBean.class);
                            showTinInfo();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    });
                }
            }
        });
    }

/**
 * Rows are laid out as two fixed rows for one and five portions, then one row per animal task.
 * With three tasks the array has five entries, and rows 2 to 4 map to tasks 0 to 2. If tininfo is
 * null or has no tasks, the default two-row list is kept.
 */
private void initTaskPicker() {
        //选项选择器
        if(tininfo != null){
            if(tininfo.getAnimaltasklist() != null && tininfo.getAnimaltasklist().size()>0) {
                taskShowList = new String[tininfo.getAnimaltasklist().size()+2];
                taskShowList[0] = "基础口粮";
                taskShowList[1] = "基础口粮*5份";
                for(int i = 2; i < tininfo.getAnimaltasklist().size()+2;i++) {
                    taskShowList[i] = tininfo.getAnimaltasklist().get(i-2).getTaskname();
                }

            }
        }

        taskPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if(taskShowList == null || taskShowList.length <= 0){
                    return;
                }
                // An out-of-range row index is clamped to the last entry, so with five rows an
                // index of 7 selects row 4.
                if(options1 >= taskShowList.length) { options1 = taskShowList.length - 1;}
                selectposition = options1;
                taskname.setText(taskShowList[options1]);
                // Row 0 prices one portion at feed_price. Row 1 multiplies it by 5 with
                // BigDecimal, so a feed_price of 12.50 shows 62.50. Later rows show the task's own
                // price and store its animaltaskid in chosedtask.
                if(selectposition == 0) {
                    chosedtask = -1;
                    txtPrice.setText("¥"+tininfo.getAnimal().getFeed_price().toString());
                    buybtn.setText("合计：¥"+tininfo.getAnimal().getFeed_price().toString()+" 下单购买");
                } else if( selectposition == 1) {
                    chosedtask = -2;
                    txtPrice.setText("¥"+tininfo.getAnimal().getFeed_price().multiply(new BigDecimal("5")).toString());
                    buybtn.setText("合计：¥"+tininfo.getAnimal().getFeed_price().multiply(new BigDecimal("5")).toString()+" 下单购买");
                }else{
                    chosedtask = tininfo.getAnimaltasklist().get(selectposition-2).getAnimaltaskid();
                    txtPrice.setText("¥"+tininfo.getAnimaltasklist().get(selectposition-2).getPrice());
                    buybtn.setText("合计：¥"+tininfo.getAnimaltasklist().get(selectposition-2).getPrice()+" 下单购买");
                }
            }
        }).build();

        taskPicker.setPicker(Arrays.asList(taskShowList));
    }

    /**
     * Runs on the UI thread after tininfo is set. The total is adoptprice plus shouhuprice, added
     * as BigDecimal, so 100 and 20 show a total of 120. The task label shows shouhunum followed by
     * 期.
     */
    private void showTinInfo() {
        txtPrice.setText("¥"+tininfo.getAnimal().getAdoptprice());
        txtshprice.setText("¥"+tininfo.getAnimal().getShouhuprice());
        taskname.setText(tininfo.getAnimal().getShouhunum()+"期");
        buybtn.setText("合计：¥"+tininfo.getAnimal().getAdoptprice().add(tininfo.getAnimal().getShouhuprice())+" 下单购买");
    }
}

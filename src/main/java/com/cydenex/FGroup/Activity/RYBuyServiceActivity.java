/*
 * Lets a user buy rations or a task for an animal and hands the resulting order to WeChat Pay.
 * prepareUI reads the relation id, name and photo from the launching Intent, shows the name and
 * image, wires the back, buy and chooser rows, then requests the animal details. When those
 * arrive, showTinInfo fills in feed price and days and builds the option picker; picking an option
 * sets chosedtask and the shown totals. buyorder reads chosedtask to choose between a ration order
 * and a task order. Both paths turn the server's pay data into a PayReq and send it through the
 * static WeChat API handle on YoYoApp.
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
import com.cydenex.FGroup.Bean.RYAnimalTaskBean;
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

public class RYBuyServiceActivity  extends FGBaseActivity implements View.OnClickListener {
    private TextView txtPrice,txtfeeddays,txtDes,taskname;
    /**
     * Encodes the picker choice: -1 means one ration, -2 means five rations, and any other value
     * is an animaltaskid from the detail response. It starts at -1, so buying before touching the
     * picker orders one ration.
     */
    private Integer chosedtask=-1;
    /**
     * Relation id from the Intent; getLongExtra falls back to -1 when the extra is absent, and
     * buyorder only proceeds when the id is above 0.
     */
    private Long relid=null;
    private RYAnimalDetailBean tininfo;
    private RelativeLayout buylayout;
    private RelativeLayout chosedb;
    private Integer feeddays;
    private TextView titletxt;
    private ImageView imgItem;
    /**
     * Intent extra keys; this activity reads only the name, photo and relation id keys.
     */
    public static final String BUY_ANIMALNAME="BUY_ANIMALNAME";
    public static final String BUY_ANIMALPRICE="BUY_ANIMALPRICE";
    public static final String BUY_ANIMALPHOTO="BUY_ANIMALPHOTO";
    public static final String BUY_ANIMALDAYS="BUY_ANIMALDAYS";
    public static final String BUY_ANIMALTASK="BUY_ANIMALTASK";
    public static final String BUY_REL_ID="BUY_REL_ID";
    private String animalname,feedprice,animalphoto;
    private Integer tasknum;
    @Override
    protected int bindLayoutId() {
        return R.layout.activity_buy_service;
    }
    /**
     * Picker labels. The first two entries are always the single and fivefold ration rows, and
     * initTaskPicker appends task names after them.
     */
    private String[] taskShowList = new String[] {"基础口粮", "基础口粮*5份"};
    /**
     * Stays null until the details load, so taps on the chooser row do nothing before then.
     */
    private OptionsPickerView taskPicker;
    /**
     * Index last picked in the picker: 0 and 1 are ration rows, and 2 and above map to task list
     * index minus 2.
     */
    private Integer selectposition=0;
    private TextView buybtn;
    @Override
    protected void prepareUI() {
        txtPrice=findViewById(R.id.tinprice);
        txtDes = findViewById(R.id.tindes);
        buybtn = findViewById(R.id.buydes);
        imgItem = findViewById(R.id.itemimg);
        titletxt = findViewById(R.id.titletxt);
        buylayout = findViewById(R.id.buylayout);
        chosedb = findViewById(R.id.chosedb);
        txtfeeddays = findViewById(R.id.feeddays);
        taskname = findViewById(R.id.dbname);

        relid = getIntent().getLongExtra(BUY_REL_ID,-1);
        animalname = getIntent().getStringExtra(BUY_ANIMALNAME);
        animalphoto = getIntent().getStringExtra(BUY_ANIMALPHOTO);
        titletxt.setText(animalname);
        // The photo block runs only when a photo extra was passed; otherwise imgItem keeps
        // whatever the layout gives it.
        txtDes.setText(animalname); if (animalphoto != null) {
            String imgUrl = animalphoto;
            // paths that are not full http(s) URLs are served from the image host
            if (!Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$").matcher(imgUrl).matches()) {
                imgUrl = FGStringBuilder.getFormat().append("http://img.example/").append(animalphoto).build();
            }

            // The default avatar serves as both placeholder and error image, and ALL caches both
            // source and transformed images on disk.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(imgItem.getContext()).load(imgUrl).apply(options).into(imgItem);
        }
        findViewById(R.id.backbth).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
        buylayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                buyorder();
            }

        });
        chosedb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gochosedb();
            }

        });
        // The detail request starts last, so its callback finds every view already bound.
        getTinInfo();
    }

    @Override
    protected void afterUI() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for clicks routed to this activity as a listener.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_more:
                showMore(v);
                break;
        }
    }

    private void gochosedb() {
        // the picker only exists once the animal details have loaded
        if (taskPicker != null) {
            taskPicker.show();
        }
    }

    /**
     * Requires a positive relation id. Any negative chosedtask goes to the ration order, and
     * anything else is sent as a task id.
     */
    private void buyorder(){
        if(relid!=null&&relid>0){
            if(chosedtask.intValue()<0) {
                    Integer rationCount=1;
                // -1 keeps one ration and -2 gives five; equals compares values here, because -2
                // is boxed and Integer.equals does not compare references.
                if(chosedtask.equals(-2)){
                    rationCount=5;
                }
                FGRequest.getFeedOrder(UserManager.sharedInfo().getToken(), relid,rationCount, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        RYBuyServiceActivity.this.showToastShortTime("获取用户信息失败，请检查网络");
                    }

                    @Override
                    public void netSuccess(String response) {
                        // The response is parsed and branched on retCode 200. Only success builds
                        // a payment request; any other code shows the server's description on the
                        // UI thread.
                        final ResponseBean responseBean = ResponseBean.responseForString(response);
                        if (responseBean.getRetCode() == 200) {
                            RYBuyServiceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Maps the server pay data onto WeChat's PayReq. packageValue
                                    // is the fixed "Sign=WXPay" string, and sign is the server's
                                    // paySign with its last character cut off by substring(0,
                                    // length - 1).
                                    RYPayOrderBean paybean = ResponseBean.objectInstance(responseBean.getData(), RYPayOrderBean.class);
                                    PayReq payReq = new PayReq();
                                    payReq.appId = paybean.getPaydata().getAppId();
                                    payReq.partnerId = paybean.getPaydata().getPartnerId();
                                    payReq.prepayId = paybean.getPrepayId();
                                    payReq.packageValue = "Sign=WXPay";
                                    payReq.nonceStr = paybean.getPaydata().getNonceStr();
                                    payReq.timeStamp = paybean.getPaydata().getTimeStamp();
                                    payReq.sign = paybean.getPaydata().getPaySign().substring(0, paybean.getPaydata().getPaySign().length() - 1);
                                    YoYoApp.iwxapi.sendReq(payReq);
                                }

                            });
                        } else {
                            RYBuyServiceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RYBuyServiceActivity.this.showToastShortTime(responseBean.getRetDesc());
                                }
                            });
                        }
                    }

                });
                //購買口糧
            }else{
            //購買家教
                FGRequest.getTaskOrder(UserManager.sharedInfo().getToken(), chosedtask.longValue(), new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        RYBuyServiceActivity.this.showToastShortTime("获取用户信息失败，请检查网络");
                    }

                    @Override
                    public void netSuccess(String response) {
                        final ResponseBean responseBean = ResponseBean.responseForString(response);
                        if(responseBean.getRetCode()==200){
                            RYBuyServiceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same PayReq mapping as the ration path, including dropping
                                    // the last character of paySign.
                                    RYPayOrderBean paybean = ResponseBean.objectInstance(responseBean.getData(),RYPayOrderBean.class);
                                    PayReq payReq = new PayReq();
                                    payReq.appId = paybean.getPaydata().getAppId();
                                    payReq.partnerId = paybean.getPaydata().getPartnerId();
                                    payReq.prepayId = paybean.getPrepayId();
                                    payReq.packageValue = "Sign=WXPay";
                                    payReq.nonceStr = paybean.getPaydata().getNonceStr();
                                    payReq.timeStamp = paybean.getPaydata().getTimeStamp();
                                    payReq.sign = paybean.getPaydata().getPaySign().substring(0,paybean.getPaydata().getPaySign().length()-1);
                                    YoYoApp.iwxapi.sendReq(payReq);
                                }

                            });
                        }else {
                            RYBuyServiceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RYBuyServiceActivity.this.showToastShortTime(responseBean.getRetDesc());
                                }
                            });
                        }
                    }

                });
            }
        }else{
            showToastShortTime("未获取投喂关系号");
        }
    }

    private void getTinInfo(){
        // Sends relid narrowed to int along with the user token; success and failure are both
        // reported back through the RequestBack callbacks.
        FGRequest.getAnimalDetailByRel(UserManager.sharedInfo().getToken(), relid.intValue(), new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                RYBuyServiceActivity.this.showToastShortTime("获取用户信息失败，请检查网络");
            }

            @Override
            public void netSuccess(String response) {
                final ResponseBean responseBean = ResponseBean.responseForString(response);
                if(responseBean.getRetCode()==200){
                    RYBuyServiceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored before showTinInfo runs, because both showTinInfo and the
                            // picker listener read tininfo for prices and the task list.
                            tininfo = ResponseBean.objectInstance(responseBean.getData(),RYAnimalDetailBean.class);
                            showTinInfo();
                        }

                    });
                }else {
                    RYBuyServiceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RYBuyServiceActivity.this.showToastShortTime(responseBean.getRetDesc());
                        }
                    });
                }
            }

        });

    }

    private void initTaskPicker() {
        // Rebuilds the labels only when the response has at least one task; with a null or empty
        // list the default two ration rows stay. For example, three tasks give a five-entry array
        // with task names at indexes 2, 3 and 4.
        if(tininfo!=null&&tininfo.getAnimaltasklist()!=null&&tininfo.getAnimaltasklist().size()>0) {
            taskShowList = new String[tininfo.getAnimaltasklist().size()+2];
            taskShowList[0] = "基础口粮";
            taskShowList[1] = "基础口粮*5份";
            for (int i = 2; i < tininfo.getAnimaltasklist().size() + 2; i++) {
                taskShowList[i] = tininfo.getAnimaltasklist().get(i - 2).getTaskname();
            }
        }
        // Each selection updates the label, chosedtask and both price texts together, so buyorder
        // always matches what the screen shows.
        taskPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (taskShowList != null && taskShowList.length > 0) {
                    // Clamps an out-of-range index to the last entry before indexing the array.
                    if (options1 >= taskShowList.length) {
                        options1 = taskShowList.length - 1;
                    }
                   selectposition = options1;
                    taskname.setText(taskShowList[options1]);
                    // selectposition is an Integer, and == with an int literal unboxes it, so this
                    // compares values.
                    if (selectposition == 0) {
                        chosedtask=-1;
                        txtPrice.setText("¥" + tininfo.getAnimal().getFeed_price().toString());
                        buybtn.setText("合计：¥" + tininfo.getAnimal().getFeed_price().toString() + " 下单购买");
                        //口粮
                    }else if(selectposition==1){
                        chosedtask=-2;
                        // The five-ration price uses BigDecimal.multiply, so a feed price of 12.50
                        // shows as 62.50 with its scale kept.
                        txtPrice.setText("¥" + tininfo.getAnimal().getFeed_price().multiply(new BigDecimal("5")).toString());
                        buybtn.setText("合计：¥" + tininfo.getAnimal().getFeed_price().multiply(new BigDecimal("5")).toString() + " 下单购买");
                    } else {
                        //家教
                        chosedtask = tininfo.getAnimaltasklist().get(selectposition-2).getAnimaltaskid();
                        txtPrice.setText("¥" + tininfo.getAnimaltasklist().get(selectposition-2).getPrice());
                        buybtn.setText("合计：¥" + tininfo.getAnimaltasklist().get(selectposition-2).getPrice() + " 下单购买");
                    }
                }
            }
        }).build();
        // The picker shows the current taskShowList, and the listener's indexes refer to that same
        // array.
        taskPicker.setPicker(Arrays.asList(taskShowList));
    }

    private void showTinInfo(){
        // The initial price and total show the single-ration price, matching chosedtask's starting
        // value of -1.
        txtPrice.setText("¥"+tininfo.getAnimal().getFeed_price());
        txtfeeddays.setText(tininfo.getAnimal().getFeed_days()+"天");
        buybtn.setText("合计：¥"+tininfo.getAnimal().getFeed_price()+" 下单购买");
        // The picker is built only after the details arrive, since its labels and prices depend on
        // tininfo.
        initTaskPicker();
    }
    private void showMore(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

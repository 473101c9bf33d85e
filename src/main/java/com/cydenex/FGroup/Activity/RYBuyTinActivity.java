/*
 * Shows the details of one item, identified by the TIN_ID extra, and lets the user pay for it
 * through WeChat Pay against a chosen base. prepareUI reads the extras, wires the click handlers
 * and calls getTinInfo. When that request succeeds, it fills tininfo and the views on the UI
 * thread. Choosing a base opens RYSearchBoxActivity with request code 0, and onActivityResult
 * stores the box id and name it returns. buyorder requires a boxId above zero, asks the server for
 * a pay order and passes the resulting PayReq to the shared WeChat API object.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.cydenex.FGroup.Bean.RYPayOrderBean;
import com.cydenex.FGroup.Bean.RYTinInfoBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.YoYoApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RYBuyTinActivity extends FGBaseActivity implements View.OnClickListener{
    /**
     * Callers must put TIN_ID as an int and F_BOX_ID as a long, because getIntExtra and
     * getLongExtra return their defaults when the stored type differs.
     */
    public static final String TIN_ID = "TIN_ID";
    public static final String F_BOX_ID = "F_BOX_ID";
    public static final String F_BOX_NAME = "F_BOX_NAME";
    //UI
    private ImageView imgItem;
    private TextView titletxt, buybtn, txtPrice, txtDes, txtSprice, dbname;
    /**
     * Stays null until getTinDetail succeeds, and gochosedb does nothing while it is null.
     */
    private RYTinInfoBean tininfo;
    private Integer tinId;
    /**
     * Holds -1 when there is no F_BOX_ID extra and 0 when the picker returns no BOXIDKEY; buyorder
     * treats only values above zero as a chosen base.
     */
    private Long boxId = null;
    private RelativeLayout buylayout, chosedb;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_buy_tin;
    }

    @Override
    protected void prepareUI() {
        txtPrice = findViewById(R.id.tinprice);
        txtDes = findViewById(R.id.tindes);
        txtSprice = findViewById(R.id.sprice);
        buybtn = findViewById(R.id.buydes);
        imgItem = findViewById(R.id.itemimg);
        titletxt = findViewById(R.id.titletxt);
        buylayout = findViewById(R.id.buylayout);
        chosedb = findViewById(R.id.chosedb);

        // Defaults to 0 when the extra is absent, and that value is still sent to getTinDetail.
        tinId = getIntent().getIntExtra(TIN_ID, 0);
        boxId = getIntent().getLongExtra(F_BOX_ID, -1);
        dbname = findViewById(R.id.dbname);
        // The name is shown only for a positive id, so with no extra (-1) the view keeps its
        // layout text.
        if (boxId > 0) {
            dbname.setText(getIntent().getStringExtra(F_BOX_NAME));
        }

        findViewById(R.id.backbth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RYBuyTinActivity.this.finish();
            }
        });
        buylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RYBuyTinActivity.this.buyorder();
            }
        });
        chosedb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RYBuyTinActivity.this.gochosedb();
            }
        });
        // Until this response arrives, tininfo is null and the views show their layout text.
        getTinInfo();

    }
    @Override
    protected void afterUI() {

    }
    @Override
    public void onClick(View v) {
        // Dispatches by view id for views whose listener is the activity itself; the back button,
        // buy layout and base picker use their own anonymous listeners instead.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_more:
                showMore(v);
                break;
            default:
                break;
        }
    }
    private void gochosedb () {
        Intent intent = new Intent(this, RYSearchBoxActivity.class);
        // Needs tininfo, which is only set after getTinInfo's success response arrives; until then
        // the tap does nothing.
        if (tininfo == null) return;
        intent.putExtra("ANIMAL_TYPE", tininfo.getAnimaltype());
        // onActivityResult checks for request code 0 to recognise the picker's result.
        startActivityForResult(intent, 0);
    }
    private void buyorder() {
        if (boxId != null && boxId > 0) {
            // An id below 101 (for example 50) orders through getBoxOrder with only the box id; an
            // id of 101 or more (for example 150) uses getTinOrder with both ids. Both success
            // paths build the same PayReq.
            if (tinId < 101) {
                FGRequest.getBoxOrder(UserManager.sharedInfo().getToken(), boxId.intValue(), new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        RYBuyTinActivity.this.showToastShortTime("获取用户信息失败，请检查网络");
                    }

                    @Override
                    public void netSuccess(String data) {
                        // The server's retCode selects the path: 200 builds the payment request,
                        // and any other code shows retDesc as a toast. Both are posted to the UI
                        // thread.
                        final ResponseBean responseBean = ResponseBean.responseForString(data);
                        if (responseBean.getRetCode() == 200) {
                            RYBuyTinActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RYPayOrderBean bean = ResponseBean.objectInstance(responseBean.getData(), RYPayOrderBean.class);
                                    PayReq request = new PayReq();
                                    request.appId = bean.getPaydata().getAppId();
                                    request.partnerId = bean.getPaydata().getPartnerId();
                                    request.prepayId = bean.getPrepayId();
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr = bean.getPaydata().getNonceStr();
                                    request.timeStamp = bean.getPaydata().getTimeStamp();
                                    // The sign is paySign with its final character dropped, so
                                    // "ABCD1" becomes "ABCD"; an empty paySign makes substring
                                    // throw StringIndexOutOfBoundsException.
                                    request.sign = bean.getPaydata().getPaySign().substring(0, bean.getPaydata().getPaySign().length() -1);
                                    //发送支付订单到微信
                                    YoYoApp.iwxapi.sendReq(request);
                                }
                            });
                        }else {
                            RYBuyTinActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RYBuyTinActivity.this.showToastShortTime(responseBean.getRetDesc());
                                }
                            });

                        }
                    }
                });
            }else  {
                // Same handling as the box order above; only the request differs, because it also
                // carries tinId.
                FGRequest.getTinOrder(UserManager.sharedInfo().getToken(), boxId.intValue(), tinId, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        RYBuyTinActivity.this.showToastShortTime("获取用户信息失败，请检查网络");
                    }

                    @Override
                    public void netSuccess(String data) {
                        final ResponseBean responseBean = ResponseBean.responseForString(data);
                        if (responseBean.getRetCode() == 200) {
                            RYBuyTinActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RYPayOrderBean bean = ResponseBean.objectInstance(responseBean.getData(), RYPayOrderBean.class);
                                    PayReq request = new PayReq();
                                    request.appId = bean.getPaydata().getAppId();
                                    request.partnerId = bean.getPaydata().getPartnerId();
                                    request.prepayId = bean.getPrepayId();
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr = bean.getPaydata().getNonceStr();
                                    request.timeStamp = bean.getPaydata().getTimeStamp();
                                    request.sign = bean.getPaydata().getPaySign().substring(0, bean.getPaydata().getPaySign().length() -1);
                                    //发送支付订单到微信
                                    YoYoApp.iwxapi.sendReq(request);
                                }
                            });
                        }else {
                            RYBuyTinActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RYBuyTinActivity.this.showToastShortTime(responseBean.getRetDesc());
                                }
                            });
                        }
                    }
                });
            }
        }else {
            // Reached when boxId is the default -1 or the 0 returned by a picker result that has
            // no id.
            showToastShortTime("请先选择投放基地");
        }

    }
    /**
     * The only place tininfo is filled. On a non-200 code the server's retDesc is shown and
     * tininfo stays null, so the base picker stays inactive.
     */
    private void getTinInfo () {
        FGRequest.getTinDetail(tinId, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                RYBuyTinActivity.this.showToastShortTime("获取用户信息失败，请检查网络");
            }

            @Override
            public void netSuccess(String data) {
                final ResponseBean responseBean = ResponseBean.responseForString(data);
                if (responseBean.getRetCode() == 200) {
                    RYBuyTinActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the UI thread, so showTinInfo and the click handlers
                            // read it on that same thread.
                            tininfo = ResponseBean.objectInstance(responseBean.getData(), RYTinInfoBean.class);
                            showTinInfo();
                        }
                    });
                }else {
                    RYBuyTinActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    });
                }
            }
        });
    }
    private void showTinInfo () {
        txtPrice.setText("¥" + tininfo.getPrice().toString());
        txtDes.setText(tininfo.getTindes());
        txtSprice.setText("¥" + tininfo.getFuwufee().toString());
        titletxt.setText(tininfo.getTinname());
        // The total is price plus service fee, so a price of 10 and a fee of 2 give "合计：¥12 下单购买".
        buybtn.setText("合计：¥" + tininfo.getPrice().add(tininfo.getFuwufee()).toString() + " 下单购买");
        String itemurl = tininfo.getItemphoto();
        // With no photo URL, no image is loaded and imgItem keeps whatever the layout gives it.
        if (itemurl != null) {
            Pattern http_url = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
            Matcher matcher = http_url.matcher(itemurl);
            if (!matcher.matches()) {
                itemurl = FGStringBuilder.getFormat()
                        .append("http://cdn.example/")
                        .append(itemurl).build();
            }
            // The default avatar shows while loading and on failure; DiskCacheStrategy.ALL caches
            // both the original and the center-cropped result.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(imgItem.getContext())
                    .load(itemurl)
                    .apply(requestOptions)
                    .into(imgItem);
        }

    }
    private void showMore(View anchorView) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result (code 0) with RESULT_OK is applied, so a cancelled pick keeps
        // the previous boxId. A missing BOXIDKEY yields 0, which buyorder then rejects.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            boxId = data.getLongExtra("BOXIDKEY", 0);
            dbname.setText(data.getStringExtra("BOXNAMEKEY"));
        }
    }
}

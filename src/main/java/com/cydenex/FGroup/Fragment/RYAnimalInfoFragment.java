/*
 * Loads one animal's details and shows its merchant name, description, contact phone and, on one
 * path, days of feeding left. When a positive relation id is given, the lookup is made by that id
 * together with the user's token; otherwise it is made by animal id. Each reply is applied on the
 * UI thread, and the parsed detail is kept so that tapping the merchant row can open the box
 * screen with the box and charity ids.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydenex.FGroup.Activity.RYBoxInfoActivity;
import com.cydenex.FGroup.Bean.RYAnimalDetailBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;

/**
 * 宝贝详情
 */
public class RYAnimalInfoFragment extends FGBaseFragment  {

    private RelativeLayout merchantly;
    private TextView merchantname;
    private TextView animaldes;
    private TextView adoptprice;
    private TextView  shouhuprice;
    private TextView feedenddays;
    private TextView merchanttel;

    private Long  animalid;
    private Long  relid;
    private Long  boxid;
    private Long  merchantid;
    /**
     * Set by either lookup's reply; the merchant row tap reads it.
     */
    private RYAnimalDetailBean animalBean;

    /**
     * Both ids are unboxed for putLong, so neither may be null; pass 0 as relid to look up by
     * animal id.
     */
    public static RYAnimalInfoFragment newInstance(Long animalid, Long relid) {
        RYAnimalInfoFragment fragment = new RYAnimalInfoFragment();
        Bundle args = new Bundle(1);
        args.putLong("animalid", animalid);
        args.putLong("relid", relid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_animaldetail;
    }

    @Override
    protected void prepareUI(View mRootView) {
        merchantname = mRootView.findViewById(R.id.merchantname);
        animaldes = mRootView.findViewById(R.id.animaldes);
        feedenddays = mRootView.findViewById(R.id.feedfishdays);
        merchanttel = mRootView.findViewById(R.id.merchanttel);
        merchantly = mRootView.findViewById(R.id.merchantly);
        merchantly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // animalBean is set by the detail lookup's callback. Until it is set, a tap does
              // nothing.
              if (animalBean != null) {
                Intent intent = new Intent(RYAnimalInfoFragment.this.getContext(), RYBoxInfoActivity.class);
                // The Long box and charity ids are sent as int extras, so both must be present in
                // the loaded detail.
                intent.putExtra("BOX_ID", animalBean.getAnimal().getBoxid().intValue());
                intent.putExtra("CHARITY_ID", animalBean.getAnimal().getCharityid().intValue());
                RYAnimalInfoFragment.this.startActivity(intent);
              }
            }
        });
    }

    @Override
    protected void afterUI() {
        animalid = getArguments().getLong("animalid");
        // getLong gives 0 for a missing key, and that 0 leads to the lookup by animal id.
        relid = getArguments().getLong("relid");
        getAnimalDetail();
    }


    /**
     * 获取宝贝详情
     */
    private void getAnimalDetail() {
        // Example: relid 0 takes the lookup by animal id; relid 5 takes the lookup by relation
        // with the user's token.
        if (relid > 0) {
            FGRequest.getAnimalDetailByRel(UserManager.sharedInfo().getToken(), relid.intValue(), new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //获取详情失败
                        }
                    });
                }

                @Override
                public void netSuccess(final String responseString) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //获取数据
                            ResponseBean responseBean = ResponseBean.responseForString(responseString);
                            // The detail is stored whatever the return code, so the merchant row
                            // tap can use it even when the code is not 200.
                            animalBean = ResponseBean.objectInstance(responseBean.getData(), RYAnimalDetailBean.class);
                            if (responseBean.getRetCode() == 200) {
                                if (animalBean != null) {
                                    merchantname.setText(animalBean.getMerchant().getCharity_name());
                                    animaldes.setText(animalBean.getAnimal().getAnimal_des());
                                    // Feeding days are shown with a day suffix only when present;
                                    // when null, the earlier text stays.
                                    if (animalBean.getFeedfishdays() != null) {
                                      feedenddays.setText(animalBean.getFeedfishdays() + "天");
                                    }
                                    merchanttel.setText(animalBean.getMerchant().getAdopt_tel());
                                }
                            }
                        }
                    });
                }
            });
        } else {
            FGRequest.getAnimalDetailById(animalid.intValue(), new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //获取详情失败
                        }
                    });
                }

                @Override
                public void netSuccess(final String responseString) {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //获取数据
                            ResponseBean responseBean = ResponseBean.responseForString(responseString);
                            animalBean = ResponseBean.objectInstance(responseBean.getData(), RYAnimalDetailBean.class);
                            // This path shows only the merchant name, description and phone; the
                            // feeding-days text is left as it was.
                            if (responseBean.getRetCode() == 200 && animalBean != null) {
                                merchantname.setText(animalBean.getMerchant().getCharity_name());
                                animaldes.setText(animalBean.getAnimal().getAnimal_des());
                                merchanttel.setText(animalBean.getMerchant().getAdopt_tel());
                            }
                        }
                    });
                }
            });
        }

    }


}

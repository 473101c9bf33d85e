/*
 * Lists the current user's badges and lets each one be switched between shown and hidden. afterUI
 * asks UserManager to retry fetching badges and then binds the list UserManager holds at that
 * moment. Tapping a row sends the flipped flag through FGRequest.setBadgeDisplay. On code 200 the
 * local bean is flipped and the result is set to RESULT_OK, so a caller can tell something
 * changed, and the list is redrawn on the UI thread.
 */
package com.cydenex.FGroup.Activity;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydenex.FGroup.Bean.BadgeBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.View.PreventClickListener;

import java.util.List;

public class BadgeDisplayActivity extends FGBaseActivity {
    /**
     * Public request code for callers that start this screen for a result. Nothing in this class
     * reads it.
     */
    public static final int BADGE_DISPLAY_CODE = 345;
    @Override
    protected int bindLayoutId() {
        return R.layout.activity_badge_display;
    }

    /**
     * The list object returned by UserManager; the adapter reads it directly. When it is null the
     * list shows no rows.
     */
    private List<BadgeBean> badgeBeans;
    private boolean networkGet;

    private ListView badgeList;
    private BadgeListAdapter badgeListAdapter;

    @Override
    protected void prepareUI() {
        NavigationItem itemLeft = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("我", 0)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();

        NavigationBar.Builder(this)
                .addLeftItem(itemLeft)
                .setText("徽章选择")
                .setBackground(R.color.colorBlueTheme);

        badgeList = findViewById(R.id.list_badge);
    }

    @Override
    protected void afterUI() {
        // The badge list is read right after this call. The adapter shows whatever UserManager
        // holds at that point, and later changes appear only when the adapter is notified.
        UserManager.retryToGetBadges(3, null);
        badgeBeans = UserManager.sharedInfo().getBadges();
        badgeListAdapter = new BadgeListAdapter();
        badgeList.setAdapter(badgeListAdapter);
    }

    private class BadgeListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list reports zero rows, so getItem is never called on it.
            return badgeBeans == null? 0:badgeBeans.size();
        }

        @Override
        public BadgeBean getItem(int position) {
            return badgeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BadgeDisplayHolder holder;
            // Each row view is inflated once and its child lookups are cached in the tag, so
            // recycled views skip findViewById. Inflating with a null parent drops the root layout
            // params of item_badge_list.
            if(convertView == null){
                convertView = LayoutInflater.from(BadgeDisplayActivity.this)
                        .inflate(R.layout.item_badge_list, null);
                holder = new BadgeDisplayHolder();
                holder.imgBadge = convertView.findViewById(R.id.img_badge);
                holder.layoutBadge = convertView.findViewById(R.id.layout_badge);
                holder.textBadge = convertView.findViewById(R.id.text_badge);
                holder.selectIv = convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            }else{
                holder = (BadgeDisplayHolder) convertView.getTag();
            }

            final BadgeBean badgeBean = getItem(position);

            if(badgeBean.getBadge() != null){
                GlideUtil.loadImage(badgeBean.getBadge(), 50, holder.imgBadge, true);
            }
            holder.textBadge.setText(badgeBean.getStoryname());
            // Only badgedisplay == 1 shows the check mark; any other value hides it.
            holder.selectIv.setVisibility(badgeBean.getBadgedisplay() == 1?View.VISIBLE:View.GONE);

            // The listener is replaced on every bind, so a recycled row always acts on the bean it
            // currently shows.
            holder.layoutBadge.setOnClickListener(new PreventClickListener() {
                @Override
                protected void onPreventClick(View clickedView) {
                    String token = UserManager.sharedInfo().getToken();
                    // Sends the flipped flag: 0 becomes 1, and any other value becomes 0. For
                    // example, a shown badge (1) is sent 0.
                    FGRequest.setBadgeDisplay(token, badgeBean.getStoryid(), badgeBean.getBadgedisplay() == 0? 1:0, new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("修改失败,请重试!");
                        }

                        @Override
                        public void netSuccess(String data) {
                            ResponseBean responseBean = ResponseBean.responseForString(data);
                            if(responseBean.getRetCode() == 200){
                                // The local flag flips only after the server confirms. The same
                                // flip rule is applied to the bean's current value.
                                badgeBean.setBadgedisplay(badgeBean.getBadgedisplay() == 0? 1:0);
                                // Stays RESULT_OK for the rest of the session, even if a later tap
                                // reverts the change.
                                setResult(RESULT_OK);
                                // Adapter changes are announced on the UI thread because this
                                // callback is not guaranteed to run there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        badgeListAdapter.notifyDataSetChanged();
                                    }
                                });
                            }else{
                                // On a non-200 response the bean and the check mark stay as they
                                // were.
                                showToastShortTime("修改失败,请重试!");
                            }
                        }
                    });
                }
            });

            return convertView;
        }
    }

    private class BadgeDisplayHolder{
        ImageView imgBadge;
        RelativeLayout layoutBadge;
        TextView textBadge;
        ImageView selectIv;
    }
}

/*
 * Lets the user pick an animal box from server lists, or search for one by name or city, and then
 * either returns the choice to the caller or opens its details. prepareUI sets up the views, the
 * search listeners and the adapter. afterUI sends two FGRequest.getBoxShop requests whose results
 * fill hotGroups and nearGroups on the UI thread. The normalState flag switches the adapter
 * between two views. In normal mode it shows a titled hot section and a titled near section; in
 * search mode it shows a flat list of searchGroups. onActivityResult sends a join-group
 * application with text returned from InputActivity.
 */
package com.cydenex.FGroup.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cydenex.FGroup.Bean.RYBoxInfoBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.ViewHolder.SectionTitleHolder;

import java.text.DecimalFormat;
import java.util.List;

public class RYSearchBoxActivity extends FGBaseActivity {


    /**
     * BOXIDKEY and BOXNAMEKEY are the result extras that carry the chosen box's id and name back
     * to the caller when a row click returns a result.
     */
    public static final String BOXIDKEY = "BOXIDKEY";
    public static final String BOXNAMEKEY = "BOXNAMEKEY";
    /**
     * Intent extra read in prepareUI; its value decides whether a row click returns a result or
     * opens the box details screen.
     */
    public static final String ANIMAL_TYPE = "ANIMAL_TYPE";

    private AppCompatActivity context;
    private TextView  titletxt;

    private SearchBoxAdapter adapter;

    /**
     * Taken from the ANIMAL_TYPE extra, 0 when the extra is absent, and passed to every getBoxShop
     * request here.
     */
    private Integer animaltype;

    // 搜索与正常状态标志位
    private boolean normalState = true;
    // 推荐数据、搜索数据及附近数据
    private List<RYBoxInfoBean> hotGroups;
    /**
     * Replaced by each successful search and cleared on close; the adapter reads it only while
     * normalState is false.
     */
    private List<RYBoxInfoBean> searchGroups;
    private List<RYBoxInfoBean> nearGroups;

    private LinearLayout layoutSearch;
    /**
     * Group number for a pending join application; while it is null, onActivityResult drops the
     * input it receives.
     */
    private Long joinGroupNo = null;

    @SuppressLint("SetTextI18n")
    @SuppressWarnings("unchecked")
    @Override
    protected void prepareUI() {

        context = this;

        titletxt = findViewById(R.id.titletxt);
        findViewById(R.id.backbth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titletxt.setText("选择投放基地");


        Intent intent = getIntent();
        animaltype  = intent.getIntExtra(ANIMAL_TYPE, 0);

        layoutSearch = findViewById(R.id.layout_search);
        RecyclerView mGroups = findViewById(R.id.rv_group);
        mGroups.setLayoutManager(new LinearLayoutManager(this));

        final SearchView searchView = findViewById(R.id.search_view_group);

        // 修改提示文字颜色
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        if (searchEditText!=null){
            searchEditText.setHintTextColor(getResources().getColor(R.color.colorSub));
        }

        // Starts with the query field expanded rather than collapsed to an icon.
        searchView.setIconified(false);
        searchView.setQueryHint("基地名称/城市");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A null or empty query returns false, so SearchView applies its default handling
                // and no request is sent.
                if (query != null&&!"".equals(query)) {
                    // Switching to search mode and refreshing before the request shows whatever
                    // searchGroups still holds until the response replaces it; after a close has
                    // cleared it, that list is empty.
                    normalState = false;
                    layoutSearch.setFitsSystemWindows(true);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Same arguments as the near-list request in afterUI, except that the query
                    // text is the second argument.
                    FGRequest.getBoxShop(0, query,animaltype,1, new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime( "搜索失败,请重试!");
                        }

                        @Override
                        public void netSuccess(String response) {

                            ResponseBean info = ResponseBean.responseForString(response);
                            if (info.getRetCode() == 200) {
                                final List<RYBoxInfoBean> found = ResponseBean.objectArrayInstance(info.getData(),
                                        RYBoxInfoBean.class);
                                // The list is replaced and the adapter notified on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchGroups = found;
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                // A non-200 code leaves the previous results in place and only
                                // shows the server's description.
                                showToastShortTime( info.getRetDesc());
                            }
                        }
                    });

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing while already in normal mode changes nothing but still consumes the
                // event.
                if (!normalState) {
                    normalState = true;
                    layoutSearch.setFitsSystemWindows(false);
                    if (searchGroups != null) {
                        searchGroups.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Returning true tells SearchView the close was handled, so the field does not
                // collapse back to its icon.
                return true;
            }
        });

        adapter = new SearchBoxAdapter();
        mGroups.setAdapter(adapter);
    }

    @Override
    protected void afterUI() {
        // The fourth argument is 0 here and 1 in the next call; the two results fill hotGroups and
        // nearGroups, the two sections of normal mode. Failures are ignored, which leaves that
        // section empty.
        FGRequest.getBoxShop(0, null,animaltype,0, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {}

            @Override
            public void netSuccess(String response) {

                ResponseBean info = ResponseBean.responseForString(response);

                if (info.getRetCode() == 200) {
                    final List<RYBoxInfoBean> hot = ResponseBean.objectArrayInstance(info.getData(), RYBoxInfoBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hotGroups = hot;
                            // adapter is used without a null check, so these callbacks rely on
                            // prepareUI having created it.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        FGRequest.getBoxShop(0, null,animaltype,1, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {}

            @Override
            public void netSuccess(String response) {

                ResponseBean info = ResponseBean.responseForString(response);
                if (info.getRetCode() == 200) {
                    final List<RYBoxInfoBean> near = ResponseBean.objectArrayInstance(info.getData(),
                            RYBoxInfoBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nearGroups = near;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on an OK result for request code INPUT_BACK, and only while a group number
        // is pending. The entered text is sent with the join application.
        if (resultCode == RESULT_OK && requestCode == InputActivity.INPUT_BACK){

            if (joinGroupNo == null) return;
            if (null == data)  return;
            // The entered text comes from the INPUT_RESULT_KEY extra and is null if that extra is
            // missing.
            String inputResult = data.getStringExtra("INPUT_RESULT_KEY");

            // Sends the current user's token, the pending group number and the entered text; the
            // outcome is reported only by a toast.
            FGRequest.applyJoinGroup(UserManager.sharedInfo().getToken(),
                    this.joinGroupNo, inputResult, new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("申请加圈失败\n检查网络后再试");
                        }

                        @Override
                        public void netSuccess(String response) {
                            ResponseBean info = ResponseBean.responseForString(response);
                            if (info.getRetCode() == 200) {
                                showToastShortTime("加圈申请提交成功!");
                            } else {
                                showToastShortTime(info.getRetDesc());
                            }
                        }
                    });
        }

    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_search_box;
    }

    /**
     * Maps adapter positions onto the three lists according to normalState. Normal mode shows a
     * title row, the hot rows, a second title row, then the near rows; search mode shows only
     * searchGroups rows, with no titles.
     */
    @SuppressWarnings("ALL")
    private class SearchBoxAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 0 is a section title held in a bare LinearLayout; any other type inflates
            // the adapter_box row layout.
            if (viewType == 0) {
                LinearLayout view = new LinearLayout(RYSearchBoxActivity.this);
                return new SectionTitleHolder(view);
            }
            else {
                View view = View.inflate(RYSearchBoxActivity.this, R.layout.adapter_box, null);
                return new BoxHolder(view);
            }

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Title rows sit at position 0 and just after the last hot row; they only get their
            // text and return before any box binding.
            if (normalState) {
                if (position == 0) {
                    ((SectionTitleHolder)viewHolder).setText("评价推荐");
                    return;
                }
                else if (position == (getRecommendCount() + 1)) {
                    ((SectionTitleHolder)viewHolder).setText("数量最多");
                    return;
                }
            }

            final RYBoxInfoBean groupBean;
            if (true == normalState) {
                // Example with 3 hot and 2 near items: positions 1 to 3 map to hot indexes 0 to 2,
                // position 4 is the second title, and positions 5 and 6 map to near indexes 0 and
                // 1 through position - 3 - 2.
                if (position <= getRecommendCount()) {
                    groupBean = hotGroups.get(position - 1);
                }
                else {
                    groupBean = nearGroups.get(position - getRecommendCount() - 2);
                }
            } else {
                // In search mode positions index searchGroups directly, because there are no title
                // rows.
                groupBean = searchGroups.get(position);
            }

            BoxHolder holder = (BoxHolder)viewHolder;

            // 50dp converted to pixels and requested as both the height and width of the resized
            // image.
            int size = DensityUtil.dp2px(50);

            final String url = FGStringBuilder.getFormat()
                    .append("http://images.example/").append(groupBean.getPhoto())
                    .append("?x-oss-process=image/resize,m_mfit,h_").append(size)
                    .append(",w_").append(size).build();
            final ImageView imageView = holder.groupIv;

            // The tag records which URL this view is waiting for. A recycled holder rebound to
            // another row gets a new tag, so the load callback below drops the drawable of a stale
            // request.
            imageView.setTag(url);

            // The same default image serves as both placeholder and error image.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                    .centerCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(imageView.getContext()).load(url).apply(options).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    if (imageView.getTag() != null && imageView.getTag().equals(url)) {
                        imageView.setImageDrawable(resource);
                    }
                }
            });

            holder.groupNameTv.setText(groupBean.getBoxname());
            // The certification badge is hidden on every box row.
            holder.imgCertification.setVisibility(View.GONE);
            holder.numberTv.setText("剩余动物" + groupBean.getPetnum());

            // The pattern gives two decimals and at least one integer digit, so a rating of 4.5
            // shows as 4.50 and 0.333 as 0.33.
            DecimalFormat dcmFmt = new DecimalFormat("######0.00");
            holder.textFocus.setText("评分 " + dcmFmt.format(groupBean.getPingfen()));
            holder.txtcatnum.setText("可定向喵喵 " +groupBean.getCatnum()+"只");
            holder.txtdognum.setText("可定向汪汪 " +groupBean.getDognum()+"只");

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For animaltype 100, 101 or 102 the screen acts as a picker: the box id and
                    // name go back as an OK result and the activity closes. Any other value,
                    // including the default 0, opens RYBoxInfoActivity for the box.
                    if (animaltype.equals(Integer.valueOf(100))||    animaltype.equals(Integer.valueOf(101))||  animaltype.equals(Integer.valueOf(102))){
                        Intent intent = new Intent();
                        intent.putExtra(BOXIDKEY, groupBean.getBoxid());
                        intent.putExtra(BOXNAMEKEY, groupBean.getBoxname());
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        Intent intent = new Intent(context, RYBoxInfoActivity.class);
                        // Both ids are unboxed with intValue(), so this branch needs them
                        // non-null.
                        intent.putExtra("BOX_ID", groupBean.getBoxid().intValue());
                        intent.putExtra("CHARITY_ID", groupBean.getCharityid().intValue());
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            if (normalState) {
                // The 2 counts the two title rows, so normal mode shows both titles even while
                // both lists are still null.
                return getRecommendCount() + getNearCount() + 2;
            }
            else {
                return null == searchGroups ? 0 : searchGroups.size();
            }
        }

        /**
         * hotGroups is null until the hot request succeeds, which counts here as 0.
         */
        private int getRecommendCount() {
            return null == hotGroups ? 0 : hotGroups.size();
        }

        private int getNearCount() {
            return null == nearGroups ? 0 : nearGroups.size();
        }

        @Override
        public int getItemViewType(int position) {
            // These title positions must match the ones in onBindViewHolder, or a title holder
            // would be cast to BoxHolder.
            if (true == normalState &&
                    (position == 0 || position == (getRecommendCount() + 1))) {
                return 0;
            }
            else {
                return 1;
            }
        }

        /**
         * Looks up the views of one adapter_box row once per holder, so each bind reuses them.
         */
        private class BoxHolder extends RecyclerView.ViewHolder {

            private RelativeLayout layout;
            private ImageView imgCertification;
            private ImageView groupIv;
            private ImageView collectIv;
            private ImageView focusIv;
            private ImageView joinIv;
            private TextView groupNameTv;
            private TextView introduceTv;
            private TextView numberTv;
            private TextView textFocus;
            private TextView txtcatnum;
            private TextView txtdognum;

            BoxHolder(View itemView) {

                super(itemView);
                imgCertification = itemView.findViewById(R.id.img_certification);
                groupIv = itemView.findViewById(R.id.iv_avatar);
                groupNameTv = itemView.findViewById(R.id.tv_chat_name);
                introduceTv = itemView.findViewById(R.id.tv_introduce);
                numberTv = itemView.findViewById(R.id.text_member);
                textFocus = itemView.findViewById(R.id.text_focus);
                layout = itemView.findViewById(R.id.layout_box);
                collectIv = itemView.findViewById(R.id.iv_collect);
                focusIv = itemView.findViewById(R.id.iv_focus);
                joinIv = itemView.findViewById(R.id.iv_add);
                txtcatnum = itemView.findViewById(R.id.text_catnum);
                txtdognum = itemView.findViewById(R.id.text_dognum);
            }
        }
    }
}

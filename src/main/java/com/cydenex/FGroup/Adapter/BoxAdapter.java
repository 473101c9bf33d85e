/*
 * Shows a paged list of boxes in a RecyclerView and reports taps on a box row. Callers fill it
 * with refresh, grow it with loadMore, or replace one row with refresh(position, box);
 * lastGroupOne gives the last loaded box, and getGroups returns the backing list itself. Each bind
 * builds a resized image URL for the box photo, loads it with Glide into a SimpleTarget that
 * checks the view tag, and fills in the name, remaining animal count, score with two decimals, and
 * cat and dog counts. A tap calls the listener with the bound box and the row's current layout
 * position.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cydenex.FGroup.Bean.RYBoxInfoBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BoxAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference: refresh stores the caller's list, and loadMore and refresh(position, box)
     * then change that same list.
     */
    private List<RYBoxInfoBean> groups;
    private Context context;
    private boolean hasCategory;
    private OnBoxClickListener listener;

    public BoxAdapter(Context context, OnBoxClickListener listener) {
        this.context = context;
        this.hasCategory = hasCategory;
        this.listener = listener;
    }

    /**
     * Replaces the whole list; passing null leaves zero rows.
     */
    public void refresh(List<RYBoxInfoBean> boxs) {
        this.groups = boxs;
        this.notifyDataSetChanged();
    }

    public List<RYBoxInfoBean> getGroups() {
        return groups;
    }

    /**
     * Appends to the current list, creating it on first use; the argument must not be null because
     * addAll is called on it. Every row is redrawn, not only the added ones.
     */
    public void loadMore(List<RYBoxInfoBean> groups) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
        this.groups.addAll(groups);
        this.notifyDataSetChanged();
    }

    /**
     * A null list or a position at or past the end is ignored and nothing is redrawn.
     */
    public void refresh(int position, RYBoxInfoBean group) {
        if (groups != null && groups.size() > position) {
            groups.set(position, group);
            notifyItemChanged(position);
        }
    }

    /**
     * Returns null when nothing is loaded, otherwise the last box; with three boxes loaded it
     * returns the one at index 2.
     */
    public RYBoxInfoBean lastGroupOne() {
        if (groups == null || groups.size() == 0) {
            return null;
        }
        return groups.get(groups.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.adapter_box, null);
        return new BoxHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {

        final BoxHolder holder = (BoxHolder) baseHolder;
        final RYBoxInfoBean groupBean = groups.get(position);

        // 50dp converted to pixels for the current screen; on a density of 3 this is 150, so the
        // query becomes resize,m_mfit,h_150,w_150.
        int iconSize = DensityUtil.dp2px(50f);
        final String url = FGStringBuilder.getFormat()
                .append("http://images.example/")
                .append(groupBean.getPhoto())
                .append("?x-oss-process=image/resize,m_mfit,h_")
                .append(iconSize)
                .append(",w_")
                .append(iconSize)
                .build();

        final ImageView iv = holder.groupIv;
        // The tag records which URL this view currently wants; the callback below compares against
        // it before drawing.
        iv.setTag(url);
        // The SimpleTarget below sets neither the placeholder nor the error image, so the default
        // avatar is set here: it shows while the image loads and stays if the load fails.
        iv.setImageResource(R.mipmap.default_avatar);
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                // Skip images that arrive after the view was recycled for another item
                if (iv.getTag() != null && iv.getTag().equals(url)) {
                    iv.setImageDrawable(drawable);
                }
            }
        });

        holder.groupNameTv.setText(groupBean.getBoxname());
        holder.imgCertification.setVisibility(View.GONE);

        // The remaining animal count follows a fixed label with no separator.
        holder.numberTv.setText("剩余动物" + groupBean.getPetnum());

        // The pattern keeps at least one integer digit and always two decimals, so 4.5 prints as
        // 4.50 and 0 as 0.00.
        DecimalFormat df = new DecimalFormat("######0.00");
        String p = df.format(groupBean.getPingfen());
        holder.textFocus.setText("评分 " + p);

        // Cat and dog counts each sit between a fixed label and a unit word.
        holder.txtcatnum.setText("可定向喵喵 " + groupBean.getCatnum() + "只");
        holder.txtdognum.setText("可定向汪汪 " + groupBean.getDognum() + "只");

        // The tap reads getLayoutPosition at that moment rather than the bound position, so it
        // reports where the row is now even if rows moved after binding.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.willPreviewBox(groupBean, holder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Looks up the row's views once per inflated row so later binds do not search the layout
     * again.
     */
    private class BoxHolder extends RecyclerView.ViewHolder {

        private ImageView groupIv;
        private TextView groupNameTv;
        private TextView introduceTv;
        private ImageView imgCertification;
        private TextView numberTv;
        private ImageView collectIv;
        private ImageView focusIv;
        private ImageView joinIv;
        private TextView textFocus;
        private TextView txtdognum;
        private TextView txtcatnum;
        private RelativeLayout layout;

        BoxHolder(View view) {
            super(view);

            imgCertification = view.findViewById(R.id.img_certification);
            groupIv = view.findViewById(R.id.iv_avatar);
            groupNameTv = view.findViewById(R.id.tv_chat_name);
            introduceTv = view.findViewById(R.id.tv_introduce);
            numberTv = view.findViewById(R.id.text_member);
            textFocus = view.findViewById(R.id.text_focus);
            layout = view.findViewById(R.id.layout_box);

            collectIv = view.findViewById(R.id.iv_collect);
            focusIv = view.findViewById(R.id.iv_focus);
            joinIv = view.findViewById(R.id.iv_add);
            txtcatnum = view.findViewById(R.id.text_catnum);
            txtdognum = view.findViewById(R.id.text_dognum);
        }
    }

    /**
     * Receives the tapped box and the row's layout position when tapped.
     */
    public interface OnBoxClickListener {

        void willPreviewBox(RYBoxInfoBean group, int position);

    }
}

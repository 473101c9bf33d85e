/*
 * Feeds a grid with round badge images and passes taps on them to a listener. refresh filters the
 * given badges into a fresh list and notifies the grid, after which getCount and getView read that
 * list by position. getView reuses recycled cells through a Holder kept in the view tag, loads
 * each badge image with Glide from the image host prefix plus the badge path, and attaches a click
 * handler that hands that badge's story id to the listener.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydenex.FGroup.Bean.BadgeBean;
import com.cydenex.FGroup.R;

import java.util.ArrayList;
import java.util.List;

public class BadgeGridAdapter extends BaseAdapter {

    /**
     * Null until the first refresh, which getCount reports as zero cells.
     */
    private List<BadgeBean> list;
    private Context context;
    /**
     * May be null, in which case taps do nothing.
     */
    private groupDetailListener listener;

    public BadgeGridAdapter(Context context, groupDetailListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the badges the user chose to show (badgedisplay 1) and redraws the whole grid. Passing
     * null shows an empty grid.
     */
    public void refresh(List<BadgeBean> list) {
        // A new list is built on each call rather than cleared, so a list passed in earlier is
        // never changed here; for example, three badges with badgedisplay values 1, 0 and 1 leave
        // two cells.
        this.list = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (BadgeBean bean : list) {
                if (bean.getBadgedisplay() == 1) {
                    this.list.add(bean);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BadgeGridAdapter.Holder holder;
        // Inflating only when no recycled view is offered keeps one Holder per cell view; recycled
        // cells reach their ImageView through the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_circle_image, null);

            holder = new BadgeGridAdapter.Holder();
            holder.setItem_circle((ImageView) convertView.findViewById(R.id.iv_circle));
            holder.layout_circle = convertView.findViewById(R.id.layout_circle);
            convertView.setTag(holder);
        } else {
            holder = (BadgeGridAdapter.Holder) convertView.getTag();
        }

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load("http://images.example/" + list.get(position).getBadge()).apply(options).into(holder.getItem_circle());

        // The listener is set again on every call, so a recycled cell reports the badge now at
        // this position rather than the one it showed before.
        holder.getItem_circle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willPreviewGroup(list.get(position).getStoryid());
                }
            }
        });

        return convertView;
    }

    private class Holder {

        ImageView item_circle;
        FrameLayout layout_circle;

        public ImageView getItem_circle() {
            return item_circle;
        }

        public void setItem_circle(ImageView item_circle) {
            this.item_circle = item_circle;
        }
    }

    /**
     * Called with the story id of the tapped badge.
     */
    public interface groupDetailListener {
        void willPreviewGroup(Long id);
    }
}

/*
 * Shows picked image file paths in a grid of square cells followed by an add tile, with at most
 * maxCount cells. getCount works out how many cells exist from the list size. getItem and getView
 * use the same rule to decide whether the last cell is an image or the add tile, and imageLoader
 * loads a file path into a cell through Glide.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.YoYoApp;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

public class PublishGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    private int maxCount = 9;

    public PublishGridAdapter(Context context, int count) {
        this.context = context;
        this.maxCount = count;
    }

    public void setList(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * A null list gives a single add tile. With maxCount 9: 3 paths give 4 cells with the add tile
     * last, 8 paths give 9 cells with the add tile last, and 9 or more paths give 9 image cells
     * and no add tile.
     */
    @Override
    public int getCount() {
        if (list == null) return 1;
        return list.size() < maxCount ? list.size() + 1 : maxCount;
    }

    @Override
    public String getItem(int position) {
        // Cells before the last one return their path. The last cell returns a path only when the
        // list holds exactly maxCount paths, and returns null when it is the add tile.
        if (position < getCount() - 1)
            return list.get(position);
        else if (position == getCount() - 1 && getCount() == maxCount && list != null) {
            if (list.size() == maxCount)
                return list.get(position);
            else if (list.size() == maxCount - 1)
                return null;
            else
                return null;
        } else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_publish_grid, null);
            // New cells are made square: the screen width minus 30dp, divided by three, is used as
            // both width and height.
            final int margin = UnitChanger.dp2px(30);
            int width = (YoYoApp.screenWidth() - margin) / 3;

            ConstraintLayout layoutPublish = convertView.findViewById(R.id.layout_publish);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            param.width = width;
            param.height = width;
            layoutPublish.setLayoutParams(param);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clearing any earlier load keeps a recycled cell from receiving an image meant for a
        // previous position.
        Glide.with(context).clear(holder.imageView);
        if (position < getCount() - 1) {
            if (getItem(position) != null) {
                imageLoader(position, holder);
            }
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        } else if (position == getCount() - 1) {
            // The last cell is an image only when the list is full; with maxCount - 1 paths, or
            // when fewer cells exist than maxCount, it becomes the add tile.
            if (getCount() == maxCount && list != null) {
                if (list.size() == maxCount)
                    imageLoader(position, holder);
                else if (list.size() == maxCount - 1) {
                    holder.imageView.setImageResource(R.mipmap.add);
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

            } else {
                holder.imageView.setImageResource(R.mipmap.add);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        return convertView;
    }

    private void imageLoader(int position, ViewHolder holder) {
        Uri uri = Uri.fromFile(new File(list.get(position)));

        // The load is skipped when the photopicker lifecycle check rejects the view's context, and
        // a 0.618-size thumbnail is requested alongside the full image.
        if (AndroidLifecycleUtils.canLoadImage(holder.imageView.getContext())) {
            RequestOptions options =
                    new RequestOptions()
                            .centerCrop()
                            .placeholder(Color.parseColor("#ffffff"))
                            .error(R.drawable.__picker_ic_broken_image_black_48dp);

            Glide.with(context)
                    .load(uri)
                    .apply(options)
                    .thumbnail(0.618f)
                    .into(holder.imageView);
        }
    }

    private class ViewHolder {
        private ImageView imageView;
    }

}

/*
 * Shows a box's photos in a RecyclerView, one image per row. refresh stores the caller's list and
 * redraws everything, while refresh(position, photo) swaps one entry and redraws only that row.
 * Each bind builds the full image URL from the host prefix and the photo path, tags the ImageView
 * with it, and loads with Glide into a SimpleTarget that applies the drawable only while the tag
 * still matches.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydenex.FGroup.Bean.RYBoxPhotoBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.util.List;

public class BoxDetailPhotoAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so the single-row refresh changes the caller's list; null means zero
     * rows.
     */
    private List<RYBoxPhotoBean> photos;
    private Context context;

    public BoxDetailPhotoAdapter(Context context) {
        this.context = context;
    }

    public void refresh(List<RYBoxPhotoBean> photos) {
        this.photos = photos;
        this.notifyDataSetChanged();
    }

    /**
     * A null list or a position at or past the end is ignored without redrawing.
     */
    public void refresh(int position, RYBoxPhotoBean photo) {
        if (photos != null && photos.size() > position) {
            photos.set(position, photo);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        if (photos == null) {
            return 0;
        }
        return photos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.adapter_dbphoto, null);
        return new BoxPhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {

        BoxPhotoHolder holder = (BoxPhotoHolder) baseHolder;
        final RYBoxPhotoBean photo = photos.get(position);
        // No resize query is added here, so the stored image is fetched at its own size.
        final String url = FGStringBuilder.getFormat()
                .append("http://images.example/")
                .append(photo.getImg())
                .build();
        final ImageView iv = holder.photoView;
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
                // A recycled row gets a new tag when rebound, so a late result for its old URL
                // fails this check and is dropped.
                if (iv.getTag() != null && iv.getTag().equals(url)) {
                    iv.setImageDrawable(drawable);
                }
            }
        });


    }

    private class BoxPhotoHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;

        /**
         * Looks up the single photo view once per inflated row.
         */
        BoxPhotoHolder(View view) {
            super(view);

            photoView = view.findViewById(R.id.img_dbphoto);
        }

    }

}

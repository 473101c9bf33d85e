/*
 * Shows a list of RYTinInfoBean posters in a RecyclerView, one image per row, and passes taps to
 * an OnTinClickListener. refresh swaps in a new list and redraws every row, and getItemCount
 * reports zero until a list is given. Each bind starts a Glide load for that row's poster and
 * attaches a click handler that reports the item and its current position.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydenex.FGroup.Bean.RYTinInfoBean;
import com.cydenex.FGroup.R;

import java.util.List;

public class TinAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RYTinInfoBean> tins;
    private OnTinClickListener listener;


    public TinAdapter(Context context, OnTinClickListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show only after another
     * notify call. Passing null empties the view because getItemCount treats null as zero rows.
     */
    public void refresh(List<RYTinInfoBean> tins){
        this.tins = tins;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout parameters on the row's root in the XML are
        // not resolved against the RecyclerView.
        View v = View.inflate(context, R.layout.adapter_tin, null);
        return new TinHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TinHolder tinHolder = (TinHolder) holder;
        final RYTinInfoBean tin = tins.get(position);


        // The default avatar serves as both placeholder and error image, and the image is
        // center-cropped. DiskCacheStrategy.ALL caches the source and the transformed result, so a
        // rebind can reuse either.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The poster path is appended to a fixed base address. The default avatar shows while
        // loading and on failure. Loading into the view itself cancels the load of its earlier
        // bind, so a late poster cannot land in a recycled row.
        Glide.with(context)
                .load("http://images.example/"  + tin.getPoster())
                .apply(options)
                .into(tinHolder.getPosterview());


        // The handler is replaced on every bind, so the captured tin always belongs to the row's
        // current data. The position is read when the tap happens, not when the row is bound.
        tinHolder.getPosterview().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps are ignored.
                if (listener != null) {
                    listener.willPreviewMember(tin, tinHolder.getLayoutPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list is null before the first refresh.
        if(tins == null)
            return 0;
        return tins.size();
    }

    private class TinHolder extends RecyclerView.ViewHolder{
        private ImageView tinposter;


        TinHolder(View itemView) {
            super(itemView);
            tinposter = itemView.findViewById(R.id.tin_poster);
        }

        public ImageView getPosterview() {
            return tinposter;
        }
    }

    public interface OnTinClickListener{
        void willPreviewMember(RYTinInfoBean info, int position);
    }


}

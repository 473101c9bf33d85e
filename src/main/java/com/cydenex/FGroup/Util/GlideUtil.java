/*
 * Loads an image into an ImageView with Glide, showing the default avatar while loading and on
 * error. A value that is not an http or https URL is taken as a path on the fixed image host and
 * gets a square fill-resize query sized from dp. In lazy mode the view is tagged with the final
 * URL, and a loaded image is shown only if the tag still matches, so a view reused for another URL
 * keeps the newer image.
 */
package com.cydenex.FGroup.Util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cydenex.FGroup.R;

import java.util.regex.Pattern;

public class GlideUtil {

    public static void loadImage(String url, Integer dp, ImageView imageView, boolean lazyLoad) {
        // The Integer is unboxed here, so a null dp throws NullPointerException; at a screen
        // density of 3, 40 dp gives 120 px.
        int dpSize = DensityUtil.dp2px(dp);

        Pattern patternHttp = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");

        if (!patternHttp.matcher(url).matches()) {
            // For example, "avatar.png" with a size of 120 px gets the host prefix and a query
            // ending in h_120,w_120.
            url = FGStringBuilder.getFormat()
                    .append("http://images.example/")
                    .append(url)
                    .append("?x-oss-process=image/resize,m_fill,h_")
                    .append(dpSize)
                    .append(",w_")
                    .append(dpSize)
                    .build();
        }

        if (lazyLoad) {
            imageView.setTag(url);
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        if (lazyLoad) {
            // A final copy is needed because url was reassigned above and the anonymous target
            // captures it.
            String finalUrl = url;
            Glide.with(imageView.getContext()).load(url).apply(requestOptions).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            if (imageView.getTag() != null && imageView.getTag().equals(finalUrl)) {
                                imageView.setImageDrawable(resource);
                            }
                        }
                    }
            );
        } else {
            Glide.with(imageView.getContext()).load(url).apply(requestOptions).into(imageView);
        }
    }

}

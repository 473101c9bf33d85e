/*
 * Builds small bar items from an optional image and optional labels inside a transparent
 * horizontal LinearLayout. The Builder creates the item at once, and each setter appends or
 * updates child views, so children appear in call order. The first Builder setBitmap call creates
 * the image view lazily, and later calls share it and only change its content. The item's own
 * setBitmap does nothing until that image view exists.
 */
package com.cydenex.FGroup.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.UnitChanger;

public class NavigationItem extends LinearLayout {

    /**
     * Null until a Builder setBitmap call creates it.
     */
    private ImageView imageView;

    public NavigationItem(Context context) {
        super(context);
    }

    /**
     * A null URL clears the image and shows the background color. Otherwise the background is made
     * transparent, and Glide loads the URL with the default avatar as placeholder and error image,
     * cropped to a circle when aroundStyle is true.
     */
    public void setBitmap(String bitmapUrl, boolean aroundStyle) {
        if (imageView == null) {
            return;
        }
        if (bitmapUrl == null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(R.color.colorBackground);
        } else {
            imageView.setBackgroundColor(Color.alpha(0));
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            if (aroundStyle) {
                options.transform(new CircleCrop());
            }
            Glide.with(getContext())
                    .load(bitmapUrl)
                    .apply(options)
                    .into(imageView);
        }
    }

    public static Builder Build(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private NavigationItem navigationItem;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            this.navigationItem = new NavigationItem(this.context);
            this.navigationItem.setBackgroundColor(Color.alpha(0));
            this.navigationItem.setOrientation(LinearLayout.HORIZONTAL);
        }

        public NavigationItem build() {
            return this.navigationItem;
        }

        public Builder setBitmap(String bitmapUrl, boolean aroundStyle, int marginRight, int width) {
            // Size and margin apply only when the view is first made. Width is converted from dp
            // while marginRight is used as raw pixels, so a later call with other values keeps the
            // first layout.
            if (navigationItem.imageView == null) {
                navigationItem.imageView = new ImageView(context);
                navigationItem.addView(navigationItem.imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        UnitChanger.dp2px(width), UnitChanger.dp2px(width));
                layoutParams.setMargins(0, 0, marginRight, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                navigationItem.imageView.setLayoutParams(layoutParams);
            }
            navigationItem.setBitmap(bitmapUrl, aroundStyle);
            return this;
        }

        public Builder setBitmap(Bitmap bitmap, int marginRight, int width) {
            if (navigationItem.imageView == null) {
                navigationItem.imageView = new ImageView(context);
                navigationItem.addView(navigationItem.imageView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        UnitChanger.dp2px(width), UnitChanger.dp2px(width));
                layoutParams.setMargins(0, 0, marginRight, 0);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                navigationItem.imageView.setLayoutParams(layoutParams);
            }
            // A null bitmap sets the background color but leaves any image already shown.
            if (bitmap == null) {
                navigationItem.imageView.setBackgroundResource(R.color.colorBackground);
            } else {
                navigationItem.imageView.setImageBitmap(bitmap);
            }
            return this;
        }

        /**
         * Uses the white color resource on every API level.
         */
        public Builder setText(String textString, int marginRight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return setText(textString, R.color.white, marginRight);
            } else {
                return setText(textString, R.color.white, marginRight);
            }
        }

        /**
         * colorValue is a color resource id, resolved through Context.getColor on API 23 and later
         * and through Resources.getColor before that. Null text adds nothing, and each non-null
         * call appends another label with a right margin in raw pixels.
         */
        public Builder setText(String textString, int colorValue, int marginRight) {
            if (textString != null) {
                TextView textView = new TextView(context);
                textView.setText(textString);
                textView.setGravity(Gravity.CENTER);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextColor(context.getColor(colorValue));
                } else {
                    textView.setTextColor(context.getResources().getColor(colorValue));
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
                layoutParams.setMargins(0, 0, marginRight, 0);
                textView.setLayoutParams(layoutParams);
                navigationItem.addView(textView);
                return this;
            } else {
                return this;
            }
        }

        /**
         * The listener goes on the whole item, so taps on the image or any label reach it.
         */
        public Builder singleClickListener(OnClickListener onClickListener) {
            navigationItem.setOnClickListener(onClickListener);
            return this;
        }
    }
}

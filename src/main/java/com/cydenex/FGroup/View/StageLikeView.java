/*
 * Shows one small avatar per like with an emoji badge inside a LinearLayout; tapping an avatar
 * opens that user's profile. setLikeBeans clears the view and rebuilds it from the list. Each
 * LikeEmojiItem stacks an oval avatar and a corner emoji, and setLike fills them. Avatar loads are
 * tagged with their URL, so a load that finishes after the item has been given another like does
 * not overwrite it.
 */
package com.cydenex.FGroup.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Bean.LikeBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.BitmapUtil;
import com.cydenex.FGroup.Util.FGStringBuilder;

import java.util.List;
import java.util.regex.Pattern;

public class StageLikeView extends LinearLayout {

    private List<LikeBean> likeBeans;

    public StageLikeView(Context context) {
        super(context);
    }

    public StageLikeView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    public StageLikeView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calling this again discards all previous items; a null or empty list leaves the view empty.
     */
    public void setLikeBeans(List<LikeBean> likeBeans) {
        this.removeAllViews();
        this.likeBeans = likeBeans;
        prepareUI();
    }

    private void prepareUI() {
        if (this.likeBeans != null && this.likeBeans.size() > 0) {
            for (LikeBean like: this.likeBeans) {
                LikeEmojiItem likeEmojiItem = new LikeEmojiItem(this.getContext());
                // Each item is a 23dp square with 5dp on the left and right.
                int imageSize = DensityUtil.dp2px(23);
                LayoutParams layoutParams = new LayoutParams(imageSize, imageSize);
                layoutParams.setMargins(DensityUtil.dp2px(5), 0, DensityUtil.dp2px(5), 0);
                likeEmojiItem.setLayoutParams(layoutParams);
                this.addView(likeEmojiItem);
                likeEmojiItem.setLike(like);
            }
        }
    }

    public class LikeEmojiItem extends RelativeLayout {
        private RoundedImageView avatarIv;
        private ImageView emojiIv;

        public LikeEmojiItem(Context context) {
            super(context);
            prepareUI();
        }

        /**
         * The avatar fills the item, and the emoji, added second, is drawn above it at 10dp in the
         * bottom-right corner.
         */
        private void prepareUI() {
            avatarIv = new RoundedImageView(getContext());
            avatarIv.setOval(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            avatarIv.setLayoutParams(layoutParams);
            avatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.addView(avatarIv);

            emojiIv = new ImageView(getContext());
            int imageSize = DensityUtil.dp2px(10);
            RelativeLayout.LayoutParams emojiParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            emojiParams.addRule(ALIGN_PARENT_BOTTOM);
            emojiParams.addRule(ALIGN_PARENT_RIGHT);
            emojiIv.setLayoutParams(emojiParams);
            this.addView(emojiIv);
        }

        public void setLike(final LikeBean like) {
            // Only ids from 1 to one less than the table length select their own emoji; zero,
            // negative or too-large ids fall back to the first entry.
            if (like.getEmuid() > 0 && like.getEmuid() < LikeBean.emojis.length) {
                BitmapUtil.bitmapFromResource(LikeBean.emojis[like.getEmuid()], emojiIv);
            } else {
                BitmapUtil.bitmapFromResource(LikeBean.emojis[0], emojiIv);
            }

            // Cleared first so an earlier avatar does not linger while the new one loads.
            this.avatarIv.setImageDrawable(null);
            String urlString = null;
            Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
            // A full http or https URL is used as is. Any other value is treated as an image key
            // and given a resize query whose height and width both equal 50dp in pixels, for
            // example 150 on a 3x density screen.
            if (like.getUserphoto() != null) {
                if (pattern.matcher(like.getUserphoto()).matches()) {
                    urlString = like.getUserphoto();
                } else {
                    int width = DensityUtil.dp2px(50.0F);
                    urlString = FGStringBuilder.getFormat()
                            .append("http://images.example/").append(like.getUserphoto())
                            .append("?x-oss-process=image/resize,m_mfit,h_").append(width)
                            .append(",w_").append(width).build();
                }
                this.avatarIv.setTag(urlString);
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // With no photo, urlString stays null and the tag is left as is, so the callback never
            // applies an image.
            final String finalUrlString = urlString;
            Glide.with(this.getContext())
                    .load(urlString)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Only onResourceReady is overridden, so only a successful load
                            // reaches the view, and only while the tag still names this URL.
                            if (avatarIv.getTag() != null && avatarIv.getTag().equals(finalUrlString)) {
                                avatarIv.setImageDrawable(resource);
                            }
                        }
                    });

            // Each setLike replaces the listener, which opens UserActivity with the like's sender
            // id as USER_ID.
            avatarIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    intent.putExtra("USER_ID", like.getFromuser());
                    getContext().startActivity(intent);
                }
            });
        }
    }
}

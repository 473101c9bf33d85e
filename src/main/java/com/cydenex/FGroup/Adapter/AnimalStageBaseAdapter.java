/*
 * Abstract RecyclerView adapter that shows a feed of animal photo records as text, single-photo or
 * video cards, and hands user actions to hooks that a subclass implements. The records live in
 * stages: refresh(list) replaces the list, loadMore appends to it, delete removes one record and
 * clear empties it, and each sends the matching RecyclerView notification. getItemViewType maps
 * each record's type through getViewTypeByEventType, onCreateViewHolder inflates the layout for
 * that view type, and onBindViewHolder fills the shared card parts before adding the photo or
 * video part. Images load through Glide with the target URL kept as the view's tag, so a late
 * result for a recycled view is dropped. MultiPhotoAdapter is a separate GridView adapter for a
 * grid of photos.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydenex.FGroup.Bean.RYAnimalPhotoBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.BitmapUtil;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.YoYoApp;

import java.util.ArrayList;
import java.util.List;

public abstract class AnimalStageBaseAdapter extends RecyclerView.Adapter {

    /**
     * Used in onBindViewHolder for the default avatar drawable and as the Glide request context.
     */
    private Context context;

    /**
     * The click listeners set in onBindViewHolder call willPreviewPhotos, willPreviewVideo,
     * willLikeOperation, willPreviewContent and willPreviewUser; the adapter itself does nothing
     * else with those clicks.
     */
    protected abstract void willPreviewPhotos(String[] photos, int pos);
    protected abstract void willPreviewVideo(String videoId);
    /**
     * likeStatus is 1, 2, 3 or 4, one value per emoji button in the picker.
     */
    protected abstract void willLikeOperation(RYAnimalPhotoBean detailBean, int likeStatus);
    protected abstract void willPreviewGroup(Long groupid);
    protected abstract void willPreviewContent(RYAnimalPhotoBean timeEntity);
    protected abstract void willPreviewUser(Long userid);
    protected abstract void moreOperation(RYAnimalPhotoBean timeEntity);
    protected abstract void willShare(RYAnimalPhotoBean detailBean);

    public AnimalStageBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null until the first refresh or loadMore, and getItemCount reports 0 while it is null.
     * refresh stores the caller's list object itself, so later loadMore, delete and clear calls
     * change that same list.
     */
    private List<RYAnimalPhotoBean> stages;

    /**
     * Swaps in the whole list and redraws every row; passing null leaves the adapter empty.
     */
    public void refresh(List<RYAnimalPhotoBean> photoBeans) {
        stages = photoBeans;
        notifyDataSetChanged();
    }

    /**
     * The bean only supplies the photo id: the matching row is rebound from the object already
     * held in stages, not from the bean passed in. If no id matches, nothing is redrawn.
     */
    public void refresh(RYAnimalPhotoBean bean){
        if (bean==null||stages==null){
            return;
        }
        int index=-1;
        // Stops at the first record with an equal photo id, so with duplicate ids only the
        // earliest row is touched.
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).getPhotoid().equals(bean.getPhotoid())){
                index=i;
                break;
            }
        }
        if (index>-1){
            notifyItemChanged(index);
        }
    }

    /**
     * Appends in place and announces only the new range: with 10 records held and 5 passed in,
     * start is 10 and positions 10 to 14 are inserted. A null list is ignored, and an empty one
     * inserts nothing.
     */
    public void loadMore(List<RYAnimalPhotoBean> list){
        if (list==null){
            return;
        }
        if (stages==null){
            stages=new ArrayList<>();
        }
        int start=stages.size();
        stages.addAll(list);
        notifyItemRangeInserted(start,list.size());
    }

    /**
     * Removes the first record whose photo id equals the given bean's; unknown ids and a null bean
     * or list leave everything unchanged.
     */
    public void delete(RYAnimalPhotoBean deleteBean){
        if (deleteBean==null||stages==null){
            return;
        }
        int index=-1;
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).getPhotoid().equals(deleteBean.getPhotoid())){
                index=i;
                break;
            }
        }
        if (index>-1){
            stages.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one each shift down one position, so they are rebound as
            // well. For example, 6 records with index 2 removed leave 5, count is 3, and positions
            // 2 to 4 are refreshed.
            int count=stages.size()-index;
            notifyItemRangeChanged(index,count);
        }

    }

    /**
     * Empties the list in place and redraws even when no list was ever set.
     */
    public void clear(){
        if (stages!=null){
            stages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when no list is set or it is empty; otherwise returns the record at the end of
     * the current list.
     */
    public RYAnimalPhotoBean lastOne(){
        if (stages==null||stages.size()==0){
            return null;
        }
        return stages.get(stages.size()-1);
    }

    // 文字
    public static final int VIEW_HOLD_TYPE_TEXT = 1;
    // 视频
    public static final int VIEW_HOLD_TYPE_VIDEO = 2;
    // 单图
    public static final int VIEW_HOLD_TYPE_SINGLE_PHOTO = 3;
    // 多图
    public static final int VIEW_HOLD_TYPE_MULTI_PHOTOS = 4;

    /**
     * Every holder made here extends StageTextViewHolder, which the cast in onBindViewHolder
     * relies on.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_HOLD_TYPE_SINGLE_PHOTO:
                // Only this layout is inflated against the parent with attachToRoot false, so its
                // root layout parameters are resolved against the RecyclerView; the other three
                // use View.inflate with a null parent, which leaves the root without parent layout
                // parameters.
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.adapter_animal_stage_single_photo, parent, false);
                return new StageSinglePhotoHolder(view);

            case VIEW_HOLD_TYPE_VIDEO:
                view = View.inflate(parent.getContext(), R.layout.adapter_animal_stage_video, null);
                return new StageVideoHolder(view);

            case VIEW_HOLD_TYPE_MULTI_PHOTOS:
                view = View.inflate(parent.getContext(), R.layout.adapter_stage_multi_photos, null);
                return new StageMultiPhotoHolder(view);

            case VIEW_HOLD_TYPE_TEXT:
                view = View.inflate(parent.getContext(), R.layout.adapter_animal_stage_text, null);
                return new StageTextViewHolder(view);

            default:
                break;
        }
        return null;
    }


    /**
     * Fills a row in a fixed order. First come the shared text-card parts: avatar, name, time,
     * rating icon, footer, like picker and text. Only then, for type 1 or type 2 records, comes
     * the photo or video part, reached through a downcast of the same holder.
     */
    @Override
    public void  onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final RYAnimalPhotoBean detail = stages.get(position);

        // Safe for every view type because all holder classes returned by onCreateViewHolder
        // extend StageTextViewHolder.
        final StageTextViewHolder textHolder = (StageTextViewHolder) holder;

        // Resets the avatar before any load, so a recycled row never keeps the previous user's
        // picture while loading or when this record has no photo.
        textHolder.avatarView.setImageDrawable(context.getResources().getDrawable(R.mipmap.default_avatar));

        if (detail.getUserphoto()!=null){
            GlideUtil.loadImage(detail.getUserphoto(), 50, textHolder.avatarView, true);
        }


        textHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                willPreviewContent(detail);
            }
        });

        textHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                willPreviewUser(detail.getUserid());
            }
        });

        // The name is tappable only when present; without a name, records whose type is below 3
        // (which includes types 1 and 2) get a fixed label instead.
        if (detail.getUsernickname()!=null){
            textHolder.nickView.setText(detail.getUsernickname());
            textHolder.nickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    willPreviewUser(detail.getUserid());
                }
            });
        }else{
            if (detail.getType()<3){
                textHolder.nickView.setText("实拍反馈");
            }
        }

        // 时间
        String timestr = detail.getTakedate();
        // Starts empty so a record without takedate clears any time text left on a recycled row.
        String timeText = "";
        if (timestr!=null){
            timeText = TimeFormatter.showTimeFormat(TimeFormatter.String2Date(timestr));
        }
        textHolder.timeTv.setText(timeText);

        textHolder.layoutMore.setVisibility(View.GONE);

        // Values 1 to 4 pick pingjia1 to pingjia4; any other value, and no rating, show emoji_0.
        if (detail.getUserthink()!=null&&detail.getUserthink()>0){
            switch (detail.getUserthink()){
                case 1:
                    BitmapUtil.bitmapFromResource(R.mipmap.pingjia1,textHolder.imgLike);
                    break;
                case 2:
                    BitmapUtil.bitmapFromResource(R.mipmap.pingjia2,textHolder.imgLike);
                    break;
                case 3:
                    BitmapUtil.bitmapFromResource(R.mipmap.pingjia3,textHolder.imgLike);
                    break;
                case 4:
                    BitmapUtil.bitmapFromResource(R.mipmap.pingjia4,textHolder.imgLike);
                    break;
                default:
                    BitmapUtil.bitmapFromResource(R.mipmap.emoji_0,textHolder.imgLike);
                    break;
            }
        }else{
            BitmapUtil.bitmapFromResource(R.mipmap.emoji_0,textHolder.imgLike);
        }

        // 动态和喜欢的内容
        textHolder.contentView.setVisibility(View.VISIBLE);

        // The footer appears only for types 6 and 9 and is hidden for every other type.
        if (detail.getType().equals(6)||detail.getType().equals(9)){
            textHolder.footer.setVisibility(View.VISIBLE);
        }else{
            textHolder.footer.setVisibility(View.GONE);
        }

        // 查看详细事件
        textHolder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textHolder.emojiLayout.getVisibility()==View.VISIBLE){
                    textHolder.emojiLayout.setVisibility(View.GONE);
                }else{
                    willPreviewContent(detail);
                }

            }
        });

        // The like icon opens the picker only when UserManager holds a login token.
        if (UserManager.sharedInfo().getToken()!=null){
            textHolder.imgLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textHolder.emojiLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        // Each bind starts with the picker closed, so a picker left open on a recycled row does
        // not carry over.
        textHolder.emojiLayout.setVisibility(View.GONE);

        // Each of the four emoji buttons sends its own rating, 1 to 4, and then closes the picker;
        // emojiIv5 gets no listener here.
        textHolder.emojiIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                willLikeOperation(detail,1);
                textHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        textHolder.emojiIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                willLikeOperation(detail,2);
                textHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        textHolder.emojiIv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                willLikeOperation(detail,3);
                textHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        textHolder.emojiIv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                willLikeOperation(detail,4);
                textHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        // 操作内容
        if (detail.getTxtcontent() != null && !"".equals(detail.getTxtcontent())) {
            // Empty or null text clears the view and hides it; the VISIBLE set earlier brings it
            // back when the row is reused for a record with text.
            textHolder.contentView.setText(detail.getTxtcontent());
        } else {
            textHolder.contentView.setText("");
            textHolder.contentView.setVisibility(View.GONE);

        }
        if (detail == null) {
            return;
        }
        // getViewTypeByEventType maps type 1 to the single-photo layout, which is what makes the
        // StageSinglePhotoHolder casts below valid.
        if (detail.getType().equals(1)){
            if(detail.getPhotourl() == null || detail.getPhotourl().equals("")) {
                ((StageSinglePhotoHolder) holder).getSingleImageView().setVisibility(View.GONE);
            }else {
                final ImageView singleImageView = ((StageSinglePhotoHolder) holder).getSingleImageView();
                singleImageView.setVisibility(View.VISIBLE);
                int margin = UnitChanger.dp2px(2f);
                // Minimum square size for the photo. For example, on a screen 1080 pixels wide
                // where dp2px(2f) returns 6 and dp2px(20) returns 60, it is (1080 - 12 - 60) / 3 =
                // 336.
                int size = (YoYoApp.screenWidth() - 2 * margin - UnitChanger.dp2px(20))/3;
                singleImageView.setMinimumHeight(size);
                singleImageView.setMinimumWidth(size);
                // 为了防止图片乱跳，在Glide load 之前，先把旧图切换为null；
                singleImageView.setImageBitmap(null);
                // margin is reused here for the resize width: on the same screen, 1080 - 60 = 1020
                // is the number appended to the image URL.
                margin=UnitChanger.dp2px(20);
                int width = YoYoApp.screenWidth()-margin;
                final String url = FGStringBuilder
                        .getFormat()
                        .append("http://yimage.example/")
                        .append(detail.getPhotourl())
                        .append("?x-oss-process=image/resize,l_")
                        .append(width)
                        .build();
                // The tag records which URL this view is now waiting for; the Glide callback
                // compares against it.
                singleImageView.setTag(url);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.default_avatar)// 占位图片
                        .error(R.mipmap.default_avatar)// 报错图片
                        .centerCrop()// 类型
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                // A SimpleTarget does not tie the request to the ImageView, so if the view has
                // since been rebound to another URL, the tag check drops this result instead of
                // showing a stale image.
                Glide.with(context).load(url).apply(options).into(new SimpleTarget<Drawable>(){
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if(singleImageView.getTag() != null
                                && singleImageView.getTag().equals(url)) {
                            singleImageView.setImageDrawable(resource);
                        }
                    }
                });
                // 预览图片
                singleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands over the raw photourl as a one-element array with index 0, not the
                        // full URL built above.
                        willPreviewPhotos(new String[]{detail.getPhotourl()},0);
                    }
                });
            }
        }else if(detail.getType().equals(2)&&detail.getPhotourl()!=null){
            final ImageView snapView = ((StageVideoHolder) holder).getSnapView();
            // Multiplying before dividing keeps integer precision: 1080 * 3 / 5 = 648.
            int size = YoYoApp.screenWidth() * 3/5;
            snapView.setMinimumHeight(size);
            snapView.setMinimumWidth(size);
            // 为了防止图片乱跳，在Glide load 之前，先把旧图切换为null
            snapView.setImageBitmap(null);
            // Unlike the single photo, this snapshot URL carries no resize parameter.
            final String url = "http://yimage.example/" + detail.getPhotourl();
            snapView.setTag(url);
            // 预览视频
            snapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored photourl is passed as the video id.
                    willPreviewVideo(detail.getPhotourl());
                }
            });
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)// 占位图片
                    .error(R.mipmap.default_avatar)// 报错图片
                    .centerCrop()// 类型
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(url)
                    .apply(options).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if(snapView.getTag() != null
                            && snapView.getTag().equals(url)) {
                        BitmapUtil.videoPreviewResize(resource,snapView);
                    }
                }
            });
        }


    }

    // 返回条目数
    @Override
    public int getItemCount() {
        if (stages == null) {
            return 0;
        }
        return stages.size();
    }

    // 返回不同的viewHolder类型
    @Override
    public int getItemViewType(int position) {
        // stages must be non-null here; the framework only asks when getItemCount is above 0.
        RYAnimalPhotoBean bean = stages.get(position) ;
        return getViewTypeByEventType(bean.getType(),bean);
    }

    /**
     * Type 1 gives the single-photo view, type 2 the video view, and every other type the text
     * view; timeEntity is not consulted.
     */
    public static int getViewTypeByEventType(int eventType, RYAnimalPhotoBean timeEntity) {
        switch (eventType) {
            case 1:
                return VIEW_HOLD_TYPE_SINGLE_PHOTO;
            case 2:
                return VIEW_HOLD_TYPE_VIDEO;
            default:
                return AnimalStageBaseAdapter.VIEW_HOLD_TYPE_TEXT;
        }
    }

    /**
     * Cached on each grid cell through the view tag, so MultiPhotoAdapter looks up the ImageView
     * only when the cell is first inflated.
     */
    private static final class NineGridViewHolder {
        private ImageView imageView;

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Sets both grid spacings to dp2px(2) once, when the holder is created.
     */
    public static final class StageMultiPhotoHolder extends StageTextViewHolder {

        private GridView imageGridView;

        public StageMultiPhotoHolder(View itemView) {
            super(itemView);
            imageGridView = itemView.findViewById(R.id.grid_images);
            int margin = UnitChanger.dp2px(2);
            imageGridView.setVerticalSpacing(margin);
            imageGridView.setHorizontalSpacing(margin);
        }

        public GridView getImageGridView() {
            return imageGridView;
        }
    }

    public static final class StageVideoHolder extends StageTextViewHolder {

        private ImageView snapView;

        public StageVideoHolder(View itemView) {
            super(itemView);
            snapView = itemView.findViewById(R.id.img_video_snap);
        }

        public ImageView getSnapView() {
            return snapView;
        }
    }

    public static final class StageSinglePhotoHolder extends StageTextViewHolder {
        private ImageView singleImageView;

        public StageSinglePhotoHolder(View itemView) {
            super(itemView);
            singleImageView = itemView.findViewById(R.id.img_single_image);
        }

        public ImageView getSingleImageView() {
            return singleImageView;
        }
    }

    /**
     * Finds all the shared card views by id. Every stage layout inflated in onCreateViewHolder
     * must contain these ids, or the matching fields are null when onBindViewHolder uses them.
     */
    public static class StageTextViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgBoy, imgGirl;
        private ImageView avatarView, imgLike;
        private TextView nickView, contentView, timeTv;

        private FrameLayout layoutMore;// 更多菜单

        private LinearLayout wrapper, emojiLayout, header;

        public RelativeLayout getFooter() {
            return footer;
        }

        private RelativeLayout footer;

        public LinearLayout getWrapper() {
            return wrapper;
        }

        public LinearLayout getEmojiLayout() {
            return emojiLayout;
        }

        public ImageView getEmojiIv1() {
            return emojiIv1;
        }

        public ImageView getEmojiIv2() {
            return emojiIv2;
        }

        public ImageView getEmojiIv3() {
            return emojiIv3;
        }

        public ImageView getEmojiIv4() {
            return emojiIv4;
        }

        public ImageView getEmojiIv5() {
            return emojiIv5;
        }

        private ImageView emojiIv1, emojiIv2, emojiIv3, emojiIv4, emojiIv5;

        public StageTextViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            imgBoy = itemView.findViewById(R.id.img_boy);
            imgGirl = itemView.findViewById(R.id.img_girl);
            nickView = itemView.findViewById(R.id.tv_nick);
            contentView = itemView.findViewById(R.id.tv_content);
            timeTv = itemView.findViewById(R.id.tv_time);
            layoutMore = itemView.findViewById(R.id.layout_more);
            footer=itemView.findViewById(R.id.layout_footer);
            header=itemView.findViewById(R.id.layout_header);

            imgLike=itemView.findViewById(R.id.img_like);
            emojiLayout=itemView.findViewById(R.id.layout_like);
            emojiIv1=itemView.findViewById(R.id.img_like1);
            emojiIv2=itemView.findViewById(R.id.img_like2);
            emojiIv3=itemView.findViewById(R.id.img_like3);
            emojiIv4=itemView.findViewById(R.id.img_like4);
            emojiIv5=itemView.findViewById(R.id.img_like_5);

            wrapper= itemView.findViewById(R.id.layout_wrapper);
        }

        public ImageView getAvatarView() {
            return avatarView;
        }

        public TextView getNickView() {
            return nickView;
        }


        public TextView getTimeTv() {
            return timeTv;
        }

        public TextView getContentView() {
            return contentView;
        }

        public ImageView getImgLike() {
            return imgLike;
        }

        public LinearLayout getHeader() {
            return header;
        }

        public ImageView getImgBoy() {
            return imgBoy;
        }

        public ImageView getImgGirl() {
            return imgGirl;
        }
    }

    /**
     * Callback that MultiPhotoAdapter uses to pass the full photo array and the tapped index.
     */
    public interface PreviewPhoto {
        public void previewPhoto(String[] urls, int pos);
    }

    /**
     * GridView adapter over an array of photo paths; each cell is a square image that loads its
     * photo and reports taps through PreviewPhoto.
     */
    public static class MultiPhotoAdapter extends BaseAdapter {

        private Context context;
        private String[] photos;

        private PreviewPhoto previewPhoto;

        public MultiPhotoAdapter(Context context, String[] photos,
                                 PreviewPhoto previewPhoto) {
            this.context = context;
            this.photos = photos;
            this.previewPhoto = previewPhoto;
        }

        @Override
        public int getCount() {
            // A null array shows an empty grid.
            if (photos == null) {
                return 0;
            }
            return photos.length;
        }

        @Override
        public Object getItem(int i) {
            return photos[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup group) {
            NineGridViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.layout_square_image, null);
                FrameLayout imageContainer = view.findViewById(R.id.layout_grid_img);
                AbsListView.LayoutParams params = null;

                // 两幅或四幅时两列，其余三列
                if (getCount() != 2 && getCount() != 4) {
                    int margin = UnitChanger.dp2px(24);
                    int size = (YoYoApp.screenWidth() - margin) / 3;
                    holder = new NineGridViewHolder();
                    holder.setImageView((ImageView) view.findViewById(R.id.iv_grid_img));
                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                    params.height = size;
                    params.width = size;
                } else {
                    int margin = UnitChanger.dp2px(22);
                    int size = (YoYoApp.screenWidth() - margin) / 2;
                    holder = new NineGridViewHolder();
                    holder.setImageView((ImageView) view.findViewById(R.id.iv_grid_img));
                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                    params.height = size;
                    params.width = size;
                }
                imageContainer.setLayoutParams(params);
                view.setTag(holder);
            } else {
                // A reused cell keeps the size chosen at inflation; only its image and listener
                // are replaced below.
                holder = (NineGridViewHolder) view.getTag();
            }
            final ImageView imageView = holder.getImageView();
            // 为了防止图片乱跳，在Glide load 之前，先把旧图切换为null
            imageView.setImageDrawable(null);
            // The requested image size is dp2px(120) whatever the cell size, and it is appended
            // after resize,s_ in the URL.
            int size = UnitChanger.dp2px(120);
            final String urlString = FGStringBuilder
                    .getFormat()
                    .append("http://yimage.example/")
                    .append(photos[pos])
                    .append("?x-oss-process=image/resize,s_")
                    .append(size)
                    .build();

            imageView.setTag(urlString);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)// 占位图片
                    .error(R.mipmap.default_avatar)// 报错图片
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(context).load(urlString).apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Same tag guard as in the stage rows: a reused cell ignores a load
                            // finished for its previous photo.
                            if(imageView.getTag() != null
                                    && imageView.getTag().equals(urlString)) {
                                imageView.setImageDrawable(resource);
                            }
                        }
                    });
            // The listener is replaced on every call, so a reused cell reports its current
            // position; the whole photos array is sent with it.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (previewPhoto != null) {
                        previewPhoto.previewPhoto(photos, pos);
                    }
                }
            });
            return view;
        }
    }
}

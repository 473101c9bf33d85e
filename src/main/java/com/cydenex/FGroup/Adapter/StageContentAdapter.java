/*
 * Shows one stage post in detail, with the post itself at the top, a tab row below it and then
 * either its comments or its likes. Callers fill the two lists through the reset, loadMore, add
 * and delete methods. Each of these refreshes the view only when the list it changed is the one on
 * screen. isComment decides the row count, the view type of every row from position 2 on, and
 * which list onBindViewHolder reads. Taps inside rows are passed out through
 * ContentAdapterListener, and the tab row switches isComment itself and rebinds everything.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydenex.FGroup.Bean.CommentBean;
import com.cydenex.FGroup.Bean.LikeBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.PreventClickListener;
import com.cydenex.FGroup.YoYoApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows by position: position 0 is the post, position 1 is the tab row, and each position from 2 on
 * reads the selected list at position minus 2.
 */
public class StageContentAdapter extends RecyclerView.Adapter {

    /// Comment 评论
    /// Like 赞
    private static final int STORY_TYPE_TAB = 5;
    /**
     * These values share one switch in onCreateViewHolder with StageBaseAdapter's view-type
     * constants, and Java rejects duplicate case labels, so they must stay distinct from those.
     */
    private static final int STORY_TYPE_LIKE = 6;
    private static final int STORY_TYPE_COMMENT = 7;

    /**
     * The post shown at row 0; the tab row also takes its like and comment totals from this bean's
     * fields.
     */
    private StageBean stage;
    /**
     * Comment rows, newest first once addComment inserts at index 0; it stays null until a reset
     * or add, and getCommentCount reads null as zero.
     */
    private List<CommentBean> commentList;
    /**
     * Like rows; null until resetLikeList, and counted as zero meanwhile.
     */
    private List<LikeBean> likeList;
    private Context context;
    /**
     * True while the comment tab is selected; only the tab clicks in TabViewHolder change it after
     * construction.
     */
    private Boolean isComment;
    /**
     * Receives every user action raised by the rows; each call site checks it for null, so with a
     * null listener taps do nothing.
     */
    private ContentAdapterListener listener;

    public Boolean getComment() {
        return isComment;
    }

    /**
     * Starts on the comment tab with both lists null, so getItemCount returns 2 until data
     * arrives.
     */
    public StageContentAdapter(Context context, StageBean stage, ContentAdapterListener listener) {
        this.context = context;
        this.stage = stage;
        this.isComment = true;
        this.listener = listener;
    }

    public void addComment(CommentBean comment) {
        if (commentList == null) {
            commentList = new ArrayList<>();
        }

        // Index 0 puts the new comment at the top, directly under the tab row at position 2, and
        // makes it what firstCommentOne returns.
        commentList.add(0, comment);
        // The like tab shows no comments, so the redraw is skipped while it is selected; the new
        // entry appears when the comment tab rebinds.
        if (isComment) {
            notifyDataSetChanged();
        }
    }

    /**
     * 删除一条评论
     *
     * @param commentId
     */
    public void deleteComment(Long commentId) {
        if (commentList == null) {
            return;
        }

        boolean isNeedRefreshUI = false;
        for (int i = 0, n = commentList.size(); i < n; i++) {
            CommentBean comment = commentList.get(i);
            // A matching comment is marked deleted rather than removed. The list, the counts and
            // the positions stay unchanged, and the row renders as a deleted placeholder. A comment
            // added locally has no id yet and never matches.
            if (commentId.equals(comment.getCommentid())) {
                // 如果commentid一致，则将该评论标记为已删除
                comment.setStatus(0);
                // 由于只有一条会被删除，所以找到之后直接跳出循环
                isNeedRefreshUI = true;
                break;
            }
        }
        // Nothing is redrawn when no id matched or the like tab is showing; a status change made
        // here is still picked up by the next bind.
        if (isComment && isNeedRefreshUI) {
            notifyDataSetChanged();
        }
    }

    /**
     * 给页面设置一个新的评论列表
     *
     * @param list
     */
    public void resetCommentList(List<CommentBean> list) {
        // A null list is replaced with an empty one, so getCommentCount and later appends work on
        // a real list.
        if (list == null) {
            list = new ArrayList<>();
        }
        commentList = list;
        if (isComment) {
            notifyDataSetChanged();
        }
    }

    /**
     * 拼接新的评论列表
     *
     * @param list
     */
    public void loadMoreComment(List<CommentBean> list) {
        // A null or empty page returns before touching the list, so no redraw happens when a page
        // brings nothing.
        if (list == null || list.size() <= 0) {
            return;
        }
        // Pages go after the last loaded entry, so lastCommentOne moves to the end of the newest
        // page.
        commentList.addAll(list);
        if (isComment) {
            notifyDataSetChanged();
        }
    }

    /**
     * 给页面设置一个新的赞列表
     *
     * @param list
     */
    public void resetLikeList(List<LikeBean> list) {
        // As with comments, null becomes an empty list so counts and appends have a list to work
        // on.
        if (list == null) {
            list = new ArrayList<>();
        }
        likeList = list;
        // The mirror of the comment methods: a redraw is only needed while the like tab is
        // selected.
        if (!isComment) {
            notifyDataSetChanged();
        }
    }

    /**
     * 拼接新的赞列表
     *
     * @param list
     */
    public void loadMoreLike(List<LikeBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        likeList.addAll(list);
        if (!isComment) {
            notifyDataSetChanged();
        }
    }

    /**
     * 获取最新的一条评论
     *
     * @return
     */
    public CommentBean firstCommentOne() {
        // Returns null instead of throwing on a null or empty list; because addComment inserts at
        // index 0, this is the most recently added comment.
        if (commentList != null && commentList.size() > 0) {
            return commentList.get(0);
        }
        return null;
    }

    /**
     * 获取最末尾的一条评论
     *
     * @return
     */
    public CommentBean lastCommentOne() {
        // Returns the final element, or null for a null or empty list; loadMoreComment appends its
        // pages at this end.
        if (commentList != null && commentList.size() > 0) {
            return commentList.get(commentList.size() - 1);
        }
        return null;
    }

    /**
     * Callbacks for taps inside rows; the adapter only passes ids, media keys and beans, and the
     * receiver decides what to show.
     */
    public interface ContentAdapterListener {

        void willPreviewUser(Long ofuser);

        /**
         * tag is the index of the tapped photo within photos; the single-photo row passes 0, the
         * grid passes the tapped cell.
         */
        void willPreviewPhotos(String[] photos, int tag);

        void willPreviewVideo(String videoUri);

        /**
         * Raised by a tap anywhere on a comment row, including rows shown as deleted.
         */
        void willAtComment(CommentBean comment);

        void willPreviewGroup(Long evtid);
    }

    /**
     * The number of loaded like rows, which can differ from the like total shown in the tab row.
     */
    public int getLikeCount() {
        if (likeList == null) {
            return 0;
        } else {
            return likeList.size();
        }
    }

    /**
     * The number of loaded comment rows, local additions included.
     */
    public int getCommentCount() {
        if (commentList == null) {
            return 0;
        } else {
            return commentList.size();
        }
    }

    @Override
    public int getItemCount() {
        int count;
        if (isComment) {
            count = getCommentCount();
        } else {
            count = getLikeCount();
        }
        // Adds the two fixed rows. Example: with 3 comments there are 5 items, position 0 is the
        // post, 1 the tabs, and 2 to 4 hold comments 0 to 2.
        count += 2;
        return count;
    }

    // Item整体分布为 //
    /// View = 0： 圈子内容 stage_text
    /// View = 1： 评论赞 tab的切换
    /// View = 2: 赞列表或评论列表
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            // Event type 4 is a forward, and the row's view type then follows the forwarded bean,
            // the same bean loadStageContent picks as showBean.
            if (stage.getEventtype() == 4) {

                // 转发的动态
                if (stage.getSharedcontent() == null) {
                    // A forward whose shared content is null falls back to the text layout.
                    return StageBaseAdapter.VIEW_HOLD_TYPE_TEXT;
                } else {
                    return StageBaseAdapter.getViewTypeByEventType(stage.getSharedcontent().getEventtype(), stage.getSharedcontent());
                }
            } else {
                // 根据事件类型获得正确的View
                return StageBaseAdapter.getViewTypeByEventType(stage.getEventtype(), stage);
            }
        } else if (position == 1) {
            // 返回Tab的样式
            return STORY_TYPE_TAB;
        } else {
            // 返回列表内容的样式
            if (isComment) {
                return STORY_TYPE_COMMENT;
            } else {
                return STORY_TYPE_LIKE;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Each view type maps to one layout and one holder, and an unknown type returns null.
        switch (viewType) {
            case STORY_TYPE_TAB:
                view = View.inflate(parent.getContext(), R.layout.layout_stage_tab, null);
                return new TabViewHolder(view);
            case STORY_TYPE_LIKE:
                view = View.inflate(parent.getContext(), R.layout.adapter_like, null);
                return new LikeViewHolder(view);
            case STORY_TYPE_COMMENT:
                view = View.inflate(parent.getContext(), R.layout.adapter_comment, null);
                return new CommentViewHolder(view);
            case StageBaseAdapter.VIEW_HOLD_TYPE_TEXT:
                view = View.inflate(parent.getContext(), R.layout.adapter_stage_text, null);
                return new StageBaseAdapter.StageTextViewHolder(view);
            case StageBaseAdapter.VIEW_HOLD_TYPE_SINGLE_PHOTO:
                // Only this layout is inflated against the parent without attaching, so its root
                // keeps the layout parameters its XML declares; the others are inflated with no
                // parent.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stage_single_photo, parent, false);
                return new StageBaseAdapter.StageSinglePhotoHolder(view);
            case StageBaseAdapter.VIEW_HOLD_TYPE_MULTI_PHOTOS:
                view = View.inflate(parent.getContext(), R.layout.adapter_stage_multi_photos, null);
                return new StageBaseAdapter.StageMultiPhotoHolder(view);
            case StageBaseAdapter.VIEW_HOLD_TYPE_VIDEO:
                view = View.inflate(parent.getContext(), R.layout.adapter_stage_video, null);
                return new StageBaseAdapter.StageVideoHolder(view);
            default:
                return null;
        }
    }

    /**
     * The casts below rely on getItemViewType having chosen the holder type for the same position
     * and the same value of isComment.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            loadStageContent(holder);
        } else if (position == 1) {
            TabViewHolder viewHolder = (TabViewHolder) holder;
            // Totals come from the stage bean, not from getLikeCount or getCommentCount, so they
            // do not move as pages load or comments are added locally.
            viewHolder.textLike.setText("赞 " + stage.getStolikecount());
            viewHolder.textComment.setText("评论 " + stage.getCommentcount());
            // The underlines are set here as well as in the tab clicks, so a rebound tab row
            // always matches isComment.
            if (isComment) {
                viewHolder.commentLine.setVisibility(View.VISIBLE);
                viewHolder.likeLine.setVisibility(View.GONE);
            } else {
                viewHolder.commentLine.setVisibility(View.GONE);
                viewHolder.likeLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (isComment) {
                // Position 2 maps to list index 0, and the list read here is the one getItemCount
                // counted.
                loadCommentContent((CommentViewHolder) holder, commentList.get(position - 2));
            } else {
                loadLikeContent((LikeViewHolder) holder, likeList.get(position - 2));
            }
        }
    }

    /**
     * 获取界面的自定义数据，并赋值给组件
     */
    private void loadStageContent(@NonNull final RecyclerView.ViewHolder holder) {
        if (this.stage == null) {
            return;
        }

        // Shared text parts are bound through StageTextViewHolder's getters; the media branches
        // below cast the same holder again to their own holder types.
        StageBaseAdapter.StageTextViewHolder textViewHolder = (StageBaseAdapter.StageTextViewHolder)holder;
        // Footer and the more-button are hidden in this row every time it is bound.
        textViewHolder.getFooter().setVisibility(View.GONE);
        textViewHolder.getLayoutMore().setVisibility(View.GONE);

        // 设定时间
        if (stage.getStoryname() == null) {
            // This text is replaced further down by the formatted time, with or without the group
            // link.
            textViewHolder.getTimeTv().setText(stage.getPutdate());
        } else {
            textViewHolder.getTimeTv().setText(stage.getPutdate() + "，来自 " + stage.getStoryname());
        }

        // 设定头像
        if (stage.getUserphoto() != null) {
            GlideUtil.loadImage(stage.getUserphoto(), 50, textViewHolder.getAvatarView(), true);
        }
        // The listener is set on every bind, even when there is no photo, so a recycled view never
        // keeps another post's user.
        textViewHolder.getAvatarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willPreviewUser(stage.getFromuser());
                }
            }
        });

        // 昵称
        if (stage.getUsernickname() != null) {
            textViewHolder.getNickView().setText(stage.getUsernickname());
        }

        // 文字内容
        StageBean showBean;     // 用于显示图片

        // Made visible first because the plain-text branch below may have hidden it during an
        // earlier bind of this recycled holder.
        TextView contentView = textViewHolder.getContentView();
        contentView.setVisibility(View.VISIBLE);

        String date = stage.getPutdate();
        String time = "";

        // A null date leaves the time empty; otherwise TimeFormatter parses the stored string and
        // formats it for display.
        if (date != null){
            time = TimeFormatter.showTimeFormat(TimeFormatter.String2Date(date));
        }

        // 自己发送分享给圈子要加上来自圈子
        if (stage.getStoryid() != null && stage.getStoryname() != null){
            // The group name is the tail of the string, so both spans run from its start to the
            // end. Example: time "10:00" and group "ABC" give "10:00 来自ABC", and the spans cover
            // only "ABC".
            String groupName = stage.getStoryname();
            String timeAndComefrom = time + " 来自" + groupName;

            final SpannableStringBuilder builder = new SpannableStringBuilder(timeAndComefrom);

            ForegroundColorSpan groupNameSpan = new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.colorBlueTheme));

            builder.setSpan(groupNameSpan, timeAndComefrom.length() - groupName.length(), timeAndComefrom.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Tapping the group name reports the story id; updateDrawState keeps the link color
            // but drops the underline.
            ClickableSpan memberSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener!=null){
                        listener.willPreviewGroup(stage.getStoryid());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);   // 取消下划线
                }
            };

            builder.setSpan(memberSpan, timeAndComefrom.length() - groupName.length(), timeAndComefrom.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // ClickableSpan only receives taps when the TextView has LinkMovementMethod set.
            textViewHolder.getTimeTv().setMovementMethod(LinkMovementMethod.getInstance());
            textViewHolder.getTimeTv().setText(builder);

        } else {
            textViewHolder.getTimeTv().setText(time);
        }

        // For a forward the text joins the forwarder's remark with the original post, and the
        // media come from the original post.
        if (stage.getEventtype() == 4) {
            // 转发了别人的动态
            final StageBean sharedContent = stage.getSharedcontent();
            if (sharedContent == null) {
                // 原动态已经不存在了
                contentView.setText(stage.getStagecontent());
                showBean = stage;
            } else {
                // 点评部分和源信息的拼接
                String nickName = sharedContent.getUsernickname();

                // Null parts become empty strings below, so String.format never prints "null" and
                // the span offsets stay correct.
                String rootContent;
                String sendContent;

                if (stage.getStagecontent() == null) {
                    rootContent = "";
                } else {
                    rootContent = stage.getStagecontent();
                }

                if (sharedContent.getStagecontent() == null){
                    sendContent = "";
                } else {
                    sendContent = sharedContent.getStagecontent();
                }

                if (nickName == null){
                    nickName = "";
                }

                // 文字渲染
                String messageFormat = String.format("%s//@%s:%s", rootContent, nickName, sendContent);
                final SpannableStringBuilder builder = new SpannableStringBuilder(messageFormat);

                ForegroundColorSpan nickSpan = new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.colorBlueTheme));

                // The start skips the remark and "//", and the end stops before ":". Example:
                // remark "hi", nick "Bob", text "ok" give "hi//@Bob:ok" of 11 chars; start 2+2=4,
                // end 11-2-1=8, so the span is "@Bob".
                builder.setSpan(nickSpan, rootContent.length() + 2, messageFormat.length() - sendContent.length() - 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Tapping the nickname previews the original author, not the forwarder.
                ClickableSpan memberSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener!=null){
                            listener.willPreviewUser(sharedContent.getFromuser());
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);   // 取消下划线
                    }
                };

                builder.setSpan(memberSpan, rootContent.length() + 2, messageFormat.length() - sendContent.length() - 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(builder);

                // showBean now holds the original post, so its event type and media drive the
                // section below.
                showBean = sharedContent;
            }
        } else {
            // 没有分享来自其他人的动态，这里要做文字处理
            String commonContent = stage.getStagecontent();

            // Null or empty text hides the view instead of leaving a blank line.
            if (commonContent != null && !"".equals(commonContent)) {
                contentView.setText(commonContent);
            } else {
                contentView.setText("");
                contentView.setVisibility(View.GONE);
            }

            showBean = stage;
        }

        if (showBean == null) {
            // 这条消息没有近一步内容
            return;
        }

        // Type 1 carries photos and type 2 a video; any other type binds text only.
        if (showBean.getEventtype() == 1) {
                // 图片动态
                if (showBean.getSourceMedias() != null) {
                    // One photo uses the single-photo holder, and two or more use the grid holder.
                    if (showBean.getSourceMedias().length == 1) {
                        // 只有一张图片内容
                        StageBaseAdapter.StageSinglePhotoHolder singleViewHolder = (StageBaseAdapter.StageSinglePhotoHolder) holder;
                        final ImageView imageView = singleViewHolder.getSingleImageView();

                        int padding = UnitChanger.dp2px(2);
                        // The minimum size equals one cell of a three-column grid. Example with
                        // 2dp as 6px, 20dp as 60px and a 1080px screen: (1080-12-60)/3 = 336px.
                        int itemWidth = (YoYoApp.screenWidth() - padding * 2 - UnitChanger.dp2px(20)) / 3;

                        imageView.setMinimumHeight(itemWidth);
                        imageView.setMinimumWidth(itemWidth);
                        // Cleared so a recycled view does not show the previous photo while the
                        // new one loads.
                        imageView.setImageBitmap(null);

                        int screenPadding = UnitChanger.dp2px(20);

                        // Built from the media base, the first media key and a resize query whose
                        // value is the screen width minus 20dp.
                        final String url = FGStringBuilder.getFormat().append("http://media.example/")
                                .append(showBean.getSourceMedias()[0]).append("?x-oss-process=image/resize,l_")
                                .append(YoYoApp.screenWidth() - screenPadding).build();
                        // The URL is kept as the tag so the load callback can tell whether the
                        // view has since been bound to another URL.
                        imageView.setTag(url);

                        RequestOptions requestOptions = new RequestOptions()
                                .placeholder(R.mipmap.default_avatar)
                                .error(R.mipmap.default_avatar)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL);

                        // Placeholder and error drawables come from the options, while the loaded
                        // image goes to a plain target and is applied only after the tag check
                        // below.
                        Glide.with(context).load(url).apply(requestOptions)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        if (imageView.getTag() != null && imageView.getTag().equals(url)) {
                                            imageView.setImageDrawable(resource);
                                        }
                                    }
                                });

                        // showBean is assigned in several branches, so it is not effectively
                        // final, and the click listener captures this final copy instead.
                        final StageBean content = showBean;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.willPreviewPhotos(content.getSourceMedias(), 0);
                                }
                            }
                        });
                    } else {
                        // 多图内容
                        StageBaseAdapter.StageMultiPhotoHolder multiViewHolder = (StageBaseAdapter.StageMultiPhotoHolder) holder;
                        GridView imageGridView = multiViewHolder.getImageGridView();

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageGridView.getLayoutParams();

                        int spacing = UnitChanger.dp2px(2);

                        // Two or four photos use two columns, and any other count uses three.
                        if (showBean.getSourceMedias().length == 2 || showBean.getSourceMedias().length == 4) {
                            imageGridView.setNumColumns(2);
                            // Example with 2dp as 6px, 20dp as 60px and a 1080px screen: item
                            // (1080-6-60)/2 = 507, grid width 2*507+6 = 1020px, the items plus one
                            // gap.
                            int itemWidth = (YoYoApp.screenWidth() - spacing - UnitChanger.dp2px(20)) / 2;
                            // 列数 * 宽度
                            params.width = 2 * itemWidth + spacing;
                        } else {
                            imageGridView.setNumColumns(3);
                            // On the same screen: item (1080-12-60)/3 = 336, width 12+3*336 =
                            // 1020px, three items plus two gaps.
                            int itemWidth = (YoYoApp.screenWidth() - spacing * 2 - UnitChanger.dp2px(20)) / 3;
                            params.width = spacing * 2 + 3 * itemWidth;
                        }

                        // The params are written back so the new width takes effect.
                        imageGridView.setLayoutParams(params);
                        // A new grid adapter is made on each bind, and its callback passes the
                        // tapped index straight to willPreviewPhotos.
                        imageGridView.setAdapter(new StageBaseAdapter.MultiPhotoAdapter(context, showBean.getSourceMedias(), new StageBaseAdapter.PreviewPhoto() {
                            @Override
                            public void previewPhoto(String[] sourceMedias, int index) {
                                if (listener != null) {
                                    listener.willPreviewPhotos(sourceMedias, index);
                                }
                            }
                        }));
                    }
                }
                // 视频动态
            } else if (showBean.getEventtype() == 2) {
                // A video needs at least one media key; the first key is used both for the
                // snapshot and for playback.
                if (showBean.getSourceMedias() != null && showBean.getSourceMedias().length > 0) {
                    StageBaseAdapter.StageVideoHolder videoHolder = (StageBaseAdapter.StageVideoHolder) holder;
                    final ImageView imageView = videoHolder.getSnapView();

                    // The snapshot URL has no resize query, unlike the single photo above.
                    final String url = "http://media.example/" + showBean.getSourceMedias()[0];
                    imageView.setTag(url);

                    final StageBean content = showBean;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // The listener gets the raw media key, not the full URL.
                                listener.willPreviewVideo(content.getSourceMedias()[0]);
                            }
                        }
                    });

                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.mipmap.default_avatar)
                            .error(R.mipmap.default_avatar)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(context).load(url).apply(requestOptions)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // The same tag check as for the single photo keeps a late load
                                    // off a view that has been rebound.
                                    if (imageView.getTag() != null && imageView.getTag().equals(url)) {
                                        imageView.setImageDrawable(resource);
                                    }
                                }
                            });
                }
            }
    }

    /**
     * 展示评论内容
     *
     * @param viewHolder
     * @param commentBean
     */
    private void loadCommentContent(@NonNull CommentViewHolder viewHolder, final CommentBean commentBean) {
        // A null bean leaves the recycled views as they were.
        if (commentBean == null) {
            return;
        }

        if (commentBean.getUserphoto() != null) {
            GlideUtil.loadImage(commentBean.getUserphoto(), 50, viewHolder.avatarView, true);
        }
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willPreviewUser(new Long(commentBean.getFromuser()));
                }
            }
        });

        if (commentBean.getFromusername() != null) {
            viewHolder.nickView.setText(commentBean.getFromusername());
        } else {
            viewHolder.nickView.setText("无昵称");
        }

        if (commentBean.getCreatetime() != null) {
            viewHolder.timeView.setText(commentBean.getCreatetime());
        } else {
            viewHolder.timeView.setText("");
        }

        String commentContent, commenttoname;

        // Status 0 shows a grey placeholder, status 1 the real text, and any other value an empty
        // line; deleteComment sets status 0.
        if (commentBean.getStatus() == 0) {
            // 已经删除的评论
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the theme-aware getColor overload is used, and older versions use
                // the single-argument form.
                viewHolder.commentView.setTextColor(context.getResources().getColor(R.color.colorSub, context.getTheme()));
            } else {
                viewHolder.commentView.setTextColor(context.getResources().getColor(R.color.colorSub));
            }
            viewHolder.commentView.setText("[此评论已删除]");
        } else if (commentBean.getStatus() == 1) {
            // 正常的评论
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewHolder.commentView.setTextColor(context.getResources().getColor(R.color.black, context.getTheme()));
            } else {
                viewHolder.commentView.setTextColor(context.getResources().getColor(R.color.black));
            }
            commenttoname = commentBean.getTousername();

            if (commentBean.getCommentmsg() == null) {
                commentContent = "";
            } else {
                commentContent = commentBean.getCommentmsg();
            }

            // A non-null target name turns the text into a reply with a clickable nickname.
            if (commenttoname != null) {
                String messageFormat = String.format("回复@%s:%s", commenttoname, commentContent);

                final SpannableStringBuilder builder = new SpannableStringBuilder(messageFormat);

                ForegroundColorSpan nickSpan = new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.colorBlueTheme));

                // "回复" is 2 chars, so the span starts at "@" and ends before ":". Example: name
                // "Bob" gives "回复@Bob:..." with the span from 2 to 3+3=6, covering "@Bob".
                builder.setSpan(nickSpan, 2, commenttoname.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan memberSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            // Tapping the nickname previews the user being replied to, not the
                            // author of the comment.
                            listener.willPreviewUser(commentBean.getTouser());
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);   // 取消下划线
                    }
                };

                builder.setSpan(memberSpan, 2, commenttoname.length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                viewHolder.commentView.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.commentView.setText(builder);
            } else {
                viewHolder.commentView.setText(commentContent);
            }
        } else {
            // Unknown status values leave the comment text empty.
            viewHolder.commentView.setText("");
        }

        // 自己可渲染出来的评论都可以进行回复
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set for every status, so a tap on a deleted comment still
                // reaches willAtComment.
                if (listener != null) {
                    listener.willAtComment(commentBean);
                }
            }
        });
    }

    /**
     * 展示点赞内容
     *
     * @param viewHolder
     * @param likeBean
     */
    private void loadLikeContent(@NonNull LikeViewHolder viewHolder, final LikeBean likeBean) {
        if (likeBean == null) {
            return;
        }

        if (likeBean.getUserphoto() != null) {
            GlideUtil.loadImage(likeBean.getUserphoto(), 50, viewHolder.avatarView, true);
        }
        // The avatar tap is routed through PreventClickListener's onPreventClick, unlike the plain
        // click listeners on comment rows.
        viewHolder.avatarView.setOnClickListener(new PreventClickListener() {
            @Override
            protected void onPreventClick(View v) {
                if (listener != null) {
                    listener.willPreviewUser(likeBean.getFromuser());
                }
            }
        });

        if (likeBean.getUsernickname() != null) {
            viewHolder.nickView.setText(likeBean.getUsernickname());
        } else {
            viewHolder.nickView.setText("无昵称");
        }

            // Index 0 is the fallback: an emuid of 0, below 0, or at or beyond the array length
            // shows emojis[0]. Example: with a 5-entry array, 7 shows emojis[0] and 3 shows
            // emojis[3].
            if (likeBean.getEmuid() > 0 && likeBean.getEmuid() < LikeBean.emojis.length) {
                viewHolder.likeView.setImageResource(LikeBean.emojis[likeBean.getEmuid()]);
            } else {
                viewHolder.likeView.setImageResource(LikeBean.emojis[0]);
            }

        // A null mood is set to empty text, so a recycled row does not keep an earlier mood.
        if (likeBean.getMood() != null) {
            viewHolder.moodView.setText(likeBean.getMood());
        } else {
            viewHolder.moodView.setText("");
        }

    }

    /**
     * Its fields are private but are read directly by loadCommentContent, which Java allows
     * because the class is nested in this adapter.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {

        /**
         * ImageView    头像
         * TextView     昵称
         * TextView     时间
         * TextView     评论内容
         */
        private ImageView avatarView;

        private TextView nickView, timeView, commentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nickView = itemView.findViewById(R.id.tv_nick);
            timeView = itemView.findViewById(R.id.tv_time);
            commentView = itemView.findViewById(R.id.tv_comment);
        }
    }

    /**
     * Holder for a like row, filled by loadLikeContent.
     */
    private class LikeViewHolder extends RecyclerView.ViewHolder {

        /**
         * {@link ImageView}    头像
         * {@link TextView}     昵称
         * {@link ImageView}    点赞
         * {@link TextView}     签名
         */
        private ImageView avatarView, likeView;
        private TextView nickView, moodView;

        public LikeViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            nickView = itemView.findViewById(R.id.tv_nick);
            likeView = itemView.findViewById(R.id.iv_like);
            moodView = itemView.findViewById(R.id.tv_mood);
        }
    }

    /**
     * A non-static inner class, so its click handlers can change the adapter's isComment and call
     * notifyDataSetChanged.
     */
    private class TabViewHolder extends RecyclerView.ViewHolder {

        private View likeLine, commentLine;
        private TextView textComment, textLike;

        public TabViewHolder(View itemView) {
            super(itemView);
            likeLine = itemView.findViewById(R.id.tab_like_line);
            commentLine = itemView.findViewById(R.id.tab_comment_line);
            textComment = itemView.findViewById(R.id.text_comment);
            textLike = itemView.findViewById(R.id.text_like);

            itemView.findViewById(R.id.layout_tab_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The underlines change at once; the full rebind then recomputes the item
                    // count, the view types and every row from position 2 using the comment list.
                    commentLine.setVisibility(View.VISIBLE);
                    likeLine.setVisibility(View.GONE);

                    // The refresh below runs even when the comment tab was already selected.
                    if (!isComment) {
                        isComment = true;
                    }

                    notifyDataSetChanged();
                }
            });

            itemView.findViewById(R.id.layout_tab_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mirror of the comment tab: after the rebind, rows from position 2 come
                    // from the like list, or there are none if it is still null.
                    likeLine.setVisibility(View.VISIBLE);
                    commentLine.setVisibility(View.GONE);

                    if (isComment) {
                        isComment = false;
                    }

                    notifyDataSetChanged();
                }
            });
        }
    }
}

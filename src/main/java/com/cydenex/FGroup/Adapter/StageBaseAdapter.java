/*
 * Feeds a RecyclerView with StageBean posts, picking one of four row layouts per item and filling
 * in avatar, nickname, time, counts, like picker, text and media. getItemViewType picks the layout
 * from the event type and media count, using the shared post's values for event type 4.
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it, switching to the
 * shared post before it draws media so each subclass cast matches the holder made for that type.
 * The list lives in one field and is changed only through refresh, loadMore, delete and clear,
 * each followed by its matching notify call. Taps are not handled here: they go to abstract hooks
 * that a subclass implements, and multi-photo rows use the nested MultiPhotoAdapter inside a
 * GridView.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.cydenex.FGroup.Bean.LikeBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.BitmapUtil;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.StageLikeView;
import com.cydenex.FGroup.YoYoApp;

import java.util.ArrayList;
import java.util.List;

public abstract class StageBaseAdapter extends RecyclerView.Adapter {

    /**
     * Rows shown by the adapter. It stays null until refresh or loadMore sets it, so every reader
     * checks for null first, and getItemCount reports 0 in that state.
     */
    private List<StageBean> stages;
    /**
     * Used for resources (drawables, colors), for Glide requests and for the grid's adapter, so it
     * should outlive the list it feeds.
     */
    private Context context;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; each one
     * maps to a layout and to a StageTextViewHolder subclass.
     */
    public static final int VIEW_HOLD_TYPE_TEXT = 1;
    public static final int VIEW_HOLD_TYPE_VIDEO = 2;
    public static final int VIEW_HOLD_TYPE_SINGLE_PHOTO = 3;
    public static final int VIEW_HOLD_TYPE_MULTI_PHOTOS = 4;

    /**
     * Only the context is stored here; the list stays null until the first refresh or loadMore.
     */
    public StageBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list object rather than a copy, so later loadMore, delete and clear calls
     * change that same list. It then redraws every row.
     */
    public void refresh(List<StageBean> list) {
        this.stages = list;
        notifyDataSetChanged();
    }

    /**
     * Finds the first row whose stageid equals the given bean's and asks for that row to be bound
     * again. The object stored in the list is not replaced, so the rebind reads whatever bean
     * already sits at that index. An unknown id, a null bean or a null list does nothing.
     */
    public void refresh(StageBean stageBean) {
        if (stageBean == null || stages == null) {
            return;
        }

        int pos = -1;

        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).getStageid().equals(stageBean.getStageid())) {
                pos = i;
                break;
            }
        }

        if (pos > -1) {
            notifyItemChanged(pos);
        }

    }

    /**
     * Appends to the end of the list, creating it first if needed. Only the new range is
     * announced: with 10 rows and 5 new beans, the size becomes 15 and the insert starts at 15 - 5
     * = 10 with a count of 5.
     */
    public void loadMore(List<StageBean> beans) {
        if (beans == null) {
            return;
        }
        if (stages == null) {
            stages = new ArrayList<>();
        }
        stages.addAll(beans);
        // The start index is worked out after addAll, so subtracting the added count gives the old
        // size.
        notifyItemRangeInserted(stages.size() - beans.size(), beans.size());
    }

    /**
     * Removes the first row whose stageid matches and does nothing when no row matches.
     */
    public void delete(StageBean reStageBean) {
        if (reStageBean == null || stages == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).getStageid().equals(reStageBean.getStageid())) {
                position = i;
                break;
            }
        }

        if (position > -1) {
            stages.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one move up by one, so they are rebound; onBindViewHolder
            // reads stages.get(position) for the owner check. Removing index 2 from 6 rows leaves
            // 5, giving notifyItemRangeChanged(2, 3).
            notifyItemRangeChanged(position, stages.size() - position);
        }

    }

    /**
     * Empties the list in place instead of dropping it, so a list passed to refresh is emptied
     * too.
     */
    public void clear() {
        if (stages != null) {
            stages.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the final row, or null when there is no list or it is empty.
     */
    public StageBean lastOne() {
        if (stages == null || stages.size() == 0) {
            return null;
        }
        return stages.get(stages.size() - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each case must return a subclass of StageTextViewHolder, because onBindViewHolder casts
        // every holder to that class first.
        switch (viewType) {
            case VIEW_HOLD_TYPE_TEXT:
                // Inflating with a null root ignores the layout_* attributes on the layout's root,
                // whereas the single-photo case passes parent with attachToRoot false, so its root
                // layout params are applied.
                View view  = View.inflate(parent.getContext(), R.layout.adapter_stage_text,null);
                return new StageTextViewHolder(view);
            case VIEW_HOLD_TYPE_VIDEO:
                view  = View.inflate(parent.getContext(), R.layout.adapter_stage_video,null);
                return new StageVideoHolder(view);

            case VIEW_HOLD_TYPE_SINGLE_PHOTO:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stage_single_photo, parent, false);
                return new StageSinglePhotoHolder(view);

            case VIEW_HOLD_TYPE_MULTI_PHOTOS:
                view  = View.inflate(parent.getContext(), R.layout.adapter_stage_multi_photos,null);
                return new StageMultiPhotoHolder(view);

            default:
                return null;

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Binding runs in two stages. Header, footer, counts, likes and text come from this row's
        // own bean; the media part further down may use the shared post instead.
        StageBean stageBean = stages.get(position);

        // The cast holds for all four view types, since each holder class extends
        // StageTextViewHolder.
        final StageTextViewHolder textViewHolder = (StageTextViewHolder) holder;
        //头像
        textViewHolder.avatarView.setImageDrawable(context.getResources().getDrawable(R.mipmap.default_avatar));
        if (stageBean.getUserphoto() != null) {
            GlideUtil.loadImage(stageBean.getUserphoto(), 50, textViewHolder.avatarView, true);
        }

        // Listeners capture this final copy. The stageBean variable is later reassigned to the
        // shared post, but the header, footer and like actions still act on the row's own post.
        final StageBean rowBean = stageBean;
        textViewHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willPreviewContent(rowBean);
            }
        });

        textViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willPreviewUser(rowBean.getFromuser());
            }
        });

        //昵称 时间
        if (stageBean.getUsernickname() != null) {
            textViewHolder.nickView.setText(stageBean.getUsernickname());
            textViewHolder.nickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StageBaseAdapter.this.willPreviewUser(rowBean.getFromuser());
                }
            });
        }


        // With no putdate the time is an empty string, so the group suffix below can still be
        // shown alone.
        String timeStr = "";
        String dateString = stageBean.getPutdate();
        if (dateString != null) {
            timeStr = TimeFormatter.showTimeFormat(TimeFormatter.String2Date(dateString));
        }

        // Appends " 来自" and the group name, then colors the name and makes it tappable. With
        // timeStr "5m" and group "Cats" the text is "5m 来自Cats", 9 chars long, so both spans cover
        // 5..9.
        if (stageBean.getStoryid() != null && stageBean.getStoryname() != null) {
            String groupNameStr = stageBean.getStoryname();
            String result = timeStr + " 来自" + groupNameStr;

            SpannableStringBuilder builder = new SpannableStringBuilder(result);

            ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlueTheme));
            builder.setSpan(blueSpan, result.length() - groupNameStr.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (rowBean.getStoryid() != null) {
                        StageBaseAdapter.this.willPreviewGroup(rowBean.getStoryid());
                    }

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);

                }
            };
            builder.setSpan(clickSpan, result.length() - groupNameStr.length(), result.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            textViewHolder.timeTv.setMovementMethod(LinkMovementMethod.getInstance());
            textViewHolder.timeTv.setText(builder);
        } else {
            textViewHolder.timeTv.setText(timeStr);
        }


        //更多
        if (UserManager.sharedInfo().getToken() != null && UserManager.sharedInfo().getMyInfo() != null) {
            if (UserManager.sharedInfo().getMyInfo().getUserid().equals(stages.get(position).getFromuser())) {
                textViewHolder.layoutMore.setVisibility(View.GONE);
            } else {
                textViewHolder.layoutMore.setVisibility(View.VISIBLE);
                textViewHolder.layoutMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StageBaseAdapter.this.moreOperation(rowBean);
                    }
                });
            }
        } else {
            textViewHolder.layoutMore.setVisibility(View.GONE);
        }

        //分享 评论
        textViewHolder.shareNumTv.setText("");
        textViewHolder.commentNumTv.setText("");
        // A null or zero share count shows as empty text rather than "0"; the comment count below
        // follows the same rule.
        if (stageBean.getSharecount() != null && stageBean.getSharecount().intValue() != 0) {
            textViewHolder.shareNumTv.setText(String.valueOf(stageBean.getSharecount()));
        } else {
            textViewHolder.shareNumTv.setText("");
        }

        if (stageBean.getCommentcount() != null && stageBean.getCommentcount().intValue() != 0) {
            textViewHolder.commentNumTv.setText(String.valueOf(stageBean.getCommentcount()));
        } else {
            textViewHolder.commentNumTv.setText("");
        }

        //图标
        if (stageBean.getVieweremuid() != null) {
            int eid = stageBean.getVieweremuid();
            int emojiCount = LikeBean.emojis.length;
        }

        // Made visible again on every bind, because a recycled row may have been hidden by the
        // empty-content branch further down.
        textViewHolder.contentView.setVisibility(View.VISIBLE);

        //关于tab 点击后传递相同数据
        textViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willShare(rowBean);
            }
        });

        textViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willPreviewContent(rowBean);
            }
        });

        // A tap on the row body first closes an open emoji picker; only when the picker is already
        // closed does it open the post.
        textViewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textViewHolder.emojiLayout.getVisibility() == View.VISIBLE) {
                    textViewHolder.emojiLayout.setVisibility(View.GONE);
                } else {
                    StageBaseAdapter.this.willPreviewContent(rowBean);
                }

            }
        });

        // The like button opens the emoji picker only when a token exists. Without a login no
        // listener is set here.
        if (UserManager.sharedInfo().getToken() != null) {
            textViewHolder.imgLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textViewHolder.emojiLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        textViewHolder.stageLikeView.setLikeBeans(stageBean.getStolikevos());

        // The count label appears only when at least 5 likers are listed. The count gets a "+"
        // suffix and is capped at "99+": a count of 37 shows "37+" and 120 shows "99+".
        if (stageBean.getStolikevos() != null && stageBean.getStolikevos().size() >= 5) {
            if (stageBean.getStolikecount() > 99) {
                textViewHolder.likeCountTv.setVisibility(View.VISIBLE);
                textViewHolder.likeCountTv.setText("99+");
            } else {
                textViewHolder.likeCountTv.setVisibility(View.VISIBLE);
                textViewHolder.likeCountTv.setText(stageBean.getStolikecount() + "+");
            }

        } else {
            textViewHolder.likeCountTv.setVisibility(View.GONE);
        }

        // Each bind starts with the picker closed, so a picker left open on a recycled row does
        // not carry over. Each of the five buttons below sends its own emoji number, 1 to 5, and
        // then closes the picker.
        textViewHolder.emojiLayout.setVisibility(View.GONE);
        textViewHolder.emojiIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willLikeOperation(rowBean, 1);
                textViewHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        textViewHolder.emojiIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willLikeOperation(rowBean, 2);
                textViewHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        textViewHolder.emojiIv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willLikeOperation(rowBean, 3);
                textViewHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        textViewHolder.emojiIv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willLikeOperation(rowBean, 4);
                textViewHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        textViewHolder.emojiIv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StageBaseAdapter.this.willLikeOperation(rowBean, 5);
                textViewHolder.emojiLayout.setVisibility(View.GONE);
            }
        });

        //内容 转发时之后按被转发的内容显示媒体
        if (stageBean.getEventtype() == 4) {
            StageBean shareBean = stageBean.getSharedcontent();
            if (shareBean == null){
                textViewHolder.contentView.setText(stageBean.getStagecontent());
            }else{
                String result;
                String ownText = stageBean.getStagecontent();
                String sharedText = shareBean.getStagecontent();
                String userName = shareBean.getUsernickname();

                // Null pieces become empty strings so that the format call and the span offsets
                // below work on known lengths.
                if (ownText == null) {
                    ownText = "";
                }

                if (sharedText == null) {
                    sharedText = "";
                }

                if (userName == null) {
                    userName = "";
                }

                result = String.format("%s//@%s:%s", ownText, userName, sharedText);

                SpannableStringBuilder builder = new SpannableStringBuilder(result);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorBlueTheme));
                // result is ownText + "//@" + userName + ":" + sharedText, so the span starts at the "@"
                // and stops before the ":". For example, "hi//@Tom:ok" has length 11, giving a
                // span of 4..8 ("@Tom").
                builder.setSpan(blueSpan, ownText.length() + 2, result.length() - sharedText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the original post's author, not the reposter; the span holds a
                        // reference to shareBean, not to rowBean.
                        StageBaseAdapter.this.willPreviewUser(shareBean.getFromuser());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                };

                builder.setSpan(clickSpan, ownText.length() + 2, result.length() - sharedText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textViewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                textViewHolder.contentView.setText(builder);
            }
            // From here on, media is drawn from the reposted post. This matches getItemViewType,
            // which chose the holder from the shared post's event type and media count.
            stageBean = shareBean;
        } else {
            if (stageBean.getStagecontent() == null || "".equals(stageBean.getStagecontent())) {
                textViewHolder.contentView.setText("");
                textViewHolder.contentView.setVisibility(View.GONE);

            } else {
                textViewHolder.contentView.setText(stageBean.getStagecontent());
            }
        }

        // Reached only for a repost with no shared content: its holder is the text type, so there
        // is no media to draw.
        if (stageBean == null) {
            return;
        }

        int viewType = stageBean.getEventtype();
        if (viewType == 1) {
            if (stageBean.getSourcelist() != null) {
                if (stageBean.getSourceMedias() == null || stageBean.getSourcelist().equals("")) {
                    StageSinglePhotoHolder photoHolder = (StageSinglePhotoHolder) holder;
                    photoHolder.singleImageView.setVisibility(View.GONE);
                } else if (stageBean.getSourceMedias().length == 1) {

                    // One photo: a square of at least one third of the usable width is reserved.
                    // With a 1080 px screen, dp2px(2) = 6 and dp2px(20) = 60, viewWidth is (1080 -
                    // 12 - 60) / 3 = 336.
                    final ImageView singleImageView =  ((StageSinglePhotoHolder) holder).singleImageView;
                    singleImageView.setVisibility(View.VISIBLE);
                    int padding = UnitChanger.dp2px(2);
                    //设置大小
                    int viewWidth = (YoYoApp.screenWidth() - padding * 2 - UnitChanger.dp2px(20)) / 3;

                    singleImageView.setMinimumHeight(viewWidth);
                    singleImageView.setMinimumWidth(viewWidth);

                    // Clears the old bitmap so that a recycled view shows nothing while the new
                    // image loads.
                    singleImageView.setImageBitmap(null);

                    int otherWidth = UnitChanger.dp2px(20);
                    // The request asks the media server to resize to the screen width minus 20dp,
                    // which is 1080 - 60 = 1020 in the example above.
                    final String url = FGStringBuilder.getFormat()
                            .append("http://media.example/")
                            .append(stageBean.getSourceMedias()[0])
                            .append("?x-oss-process=image/resize,l_")
                            .append(YoYoApp.screenWidth() - otherWidth)
                            .build();
                    // The URL is stored as the view's tag. The Glide callback below sets the image
                    // only if the tag still matches, so a late load for a row that has since been
                    // recycled is dropped.
                    singleImageView.setTag(url);
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.default_avatar)
                            .error(R.mipmap.default_avatar).centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(context)
                            .load(url)
                            .apply(options)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    if (singleImageView.getTag() != null) {
                                        if (singleImageView.getTag().equals(url)) {
                                            singleImageView.setImageDrawable(resource);
                                        }
                                    }
                                }
                            });

                    final StageBean content = stageBean;

                    singleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //预览
                            StageBaseAdapter.this.willPreviewPhotos(content.getSourceMedias(), 0);
                        }
                    });

                } else if (stageBean.getSourceMedias().length > 1) {
                    // An empty media list got a text holder from getViewTypeByEventType.
                    GridView gridView = ((StageMultiPhotoHolder) holder).imageGridView;

                    LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                    int padding = UnitChanger.dp2px(2);
                    // Two or four photos use two columns, giving a 2x1 or 2x2 block; any other
                    // count uses three. The grid width is the column widths plus the gaps: with
                    // 1080 px, 6 px padding and 60 px margin, two columns give viewWidth (1080 - 6
                    // - 60) / 2 = 507 and width 6 + 1014 = 1020.
                    if (stageBean.getSourceMedias().length == 2 || stageBean.getSourceMedias().length == 4) {
                        gridView.setNumColumns(2);

                        int viewWidth = (YoYoApp.screenWidth() - padding - UnitChanger.dp2px(20)) / 2;
                        gridParams.width = padding + viewWidth * 2;
                    } else {
                        gridView.setNumColumns(3);
                        // For three columns, viewWidth is (1080 - 12 - 60) / 3 = 336, and the
                        // width is 12 + 1008 = 1020, the same outer width as the two-column case.
                        int viewWidth = (YoYoApp.screenWidth() - padding * 2 - UnitChanger.dp2px(20)) / 3;
                        gridParams.width = padding * 2 + viewWidth * 3;

                    }

                    gridView.setLayoutParams(gridParams);

                    // A new grid adapter is made on every bind. Its PreviewPhoto callback passes a
                    // cell tap on to willPreviewPhotos with that cell's index.
                    gridView.setAdapter(new MultiPhotoAdapter(context, stageBean.getSourceMedias(), new PreviewPhoto() {
                        @Override
                        public void previewPhoto(String[] sourceMedias, int position) {
                            StageBaseAdapter.this.willPreviewPhotos(sourceMedias, position);
                        }
                    }));
                }
            }
        } else if (viewType == 2) {
            // Video: the first media path is both the snapshot image loaded here and the path
            // passed to willPreviewVideo on tap.
            if (stageBean.getSourceMedias() != null && stageBean.getSourceMedias().length > 0) {
                final ImageView imageView = ((StageVideoHolder)holder).snapView;

                //设置大小
                int viewWidth = (YoYoApp.screenWidth()) * 3 / 5;
                imageView.setMinimumHeight(viewWidth);
                imageView.setMinimumWidth(viewWidth);
                imageView.setImageBitmap(null);

                // Unlike the photo URLs, no resize parameter is added, so the stored file is
                // requested as is.
                final String url =   "http://media.example/"
                            + stageBean.getSourceMedias()[0];
                imageView.setTag(url);

                final StageBean content = stageBean;


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StageBaseAdapter.this.willPreviewVideo(content.getSourceMedias()[0]);
                    }
                });

                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.default_avatar)
                        .error(R.mipmap.default_avatar).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (imageView.getTag() != null) {
                                    if (imageView.getTag().equals(url)) {
                                        // The loaded drawable goes to BitmapUtil together with the
                                        // view instead of being set directly, and only while the
                                        // tag still matches this URL.
                                        BitmapUtil.videoPreviewResize(resource,imageView);
                                    }
                                }
                            }
                        });
            }
        }


    }

    @Override
    public int getItemCount() {
        if (stages == null) {
            return 0;

        } else {
            return stages.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // For a repost, the layout follows the shared post's content, and a repost with no shared
        // post falls back to text. This has to agree with the reassignment of stageBean in
        // onBindViewHolder, which casts to the holder type chosen here.
        StageBean stageBean = stages.get(position);
        int eventType = stageBean.getEventtype();
        if (eventType == 4) {
            StageBean shareStage = stageBean.getSharedcontent();
            if (shareStage == null) {
                return VIEW_HOLD_TYPE_TEXT;
            }

            return getViewTypeByEventType(shareStage.getEventtype(), shareStage);
        }

        return getViewTypeByEventType(eventType, stageBean);
    }

    /**
     * Maps an event type and media count to a view type. Type 1 with no media gives text, with 1
     * item gives single photo, and with 3 items gives multi photos. Type 2 with media gives video,
     * and with none gives text. Any other type gives text.
     */
    public static int getViewTypeByEventType(int eventType, StageBean stageBean) {
        switch (eventType) {
            case 1:
                if (stageBean.getSourceMedias() == null || stageBean.getSourceMedias().length == 0) {
                    return VIEW_HOLD_TYPE_TEXT;
                }

                if (stageBean.getSourceMedias().length == 1) {
                    return VIEW_HOLD_TYPE_SINGLE_PHOTO;
                }
                return VIEW_HOLD_TYPE_MULTI_PHOTOS;

            case 2:
                if (stageBean.getSourceMedias() == null || stageBean.getSourceMedias().length == 0) {
                    return VIEW_HOLD_TYPE_TEXT;
                }

                return VIEW_HOLD_TYPE_VIDEO;

            default:
                return VIEW_HOLD_TYPE_TEXT;

        }
    }

    //文字ViewHolder 图片视频均继承它
    public static class StageTextViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views found by id when the holder is created. They are shared by every row layout, so
         * each of the four layouts has to contain these ids.
         */
        private ImageView avatarView;
        private TextView nickView;
        private TextView timeTv;
        private TextView contentView;
        private TextView shareNumTv;
        private TextView commentNumTv;
        private ImageView imgLike;
        private FrameLayout layoutMore;
        private LinearLayout shareLayout;
        private LinearLayout commentLayout;
        private RelativeLayout footer;
        private LinearLayout wrapper;
        private StageLikeView stageLikeView;
        private TextView likeCountTv;
        /**
         * The emoji picker. It is hidden on bind, shown by the like button, and hidden again by
         * any emoji tap or by a tap on the row body.
         */
        private LinearLayout emojiLayout;
        private ImageView emojiIv1,emojiIv2,emojiIv3,emojiIv4,emojiIv5;
        private LinearLayout header;
        private ImageView imgBoy,imgGirl;


        public StageTextViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            imgBoy = itemView.findViewById(R.id.img_boy);
            imgGirl = itemView.findViewById(R.id.img_girl);
            nickView = itemView.findViewById(R.id.tv_nick);
            contentView = itemView.findViewById(R.id.tv_content);
            timeTv = itemView.findViewById(R.id.tv_time);
            layoutMore = itemView.findViewById(R.id.layout_more);
            footer = itemView.findViewById(R.id.layout_footer);
            header = itemView.findViewById(R.id.layout_header);

            shareNumTv = itemView.findViewById(R.id.tv_share_number);
            shareLayout = itemView.findViewById(R.id.layout_share);

            commentNumTv = itemView.findViewById(R.id.tv_comment_number);
            commentLayout = itemView.findViewById(R.id.layout_comment);

            imgLike = itemView.findViewById(R.id.img_like);
            stageLikeView = itemView.findViewById(R.id.stage_like_view);
            likeCountTv = itemView.findViewById(R.id.tv_like_count);
            emojiLayout = itemView.findViewById(R.id.layout_like);
            emojiIv1 = itemView.findViewById(R.id.img_like1);
            emojiIv2 = itemView.findViewById(R.id.img_like2);
            emojiIv3 = itemView.findViewById(R.id.img_like3);
            emojiIv4 = itemView.findViewById(R.id.img_like4);
            emojiIv5 = itemView.findViewById(R.id.img_like_5);

            wrapper = itemView.findViewById(R.id.layout_wrapper);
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

        public TextView getShareNumTv() {
            return shareNumTv;
        }

        public TextView getCommentNumTv() {
            return commentNumTv;
        }

        public FrameLayout getLayoutMore() {
            return layoutMore;
        }

        public LinearLayout getShareLayout() {
            return shareLayout;
        }

        public LinearLayout getCommentLayout() {
            return commentLayout;
        }

        public ImageView getImgLike() {
            return imgLike;
        }

        public RelativeLayout getFooter() {
            return footer;
        }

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

        public StageLikeView getStageLikeView() {
            return stageLikeView;
        }

        public TextView getLikeCountTv() {
            return likeCountTv;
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

    //视频ViewHolder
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

    //单图ViewHolder
    public static final class StageSinglePhotoHolder extends StageTextViewHolder {
        /**
         * Holds the one image of a single-photo post. It is sized, loaded and given a click
         * listener in onBindViewHolder.
         */
        private ImageView singleImageView;

        public StageSinglePhotoHolder(View itemView) {
            super(itemView);

            singleImageView = itemView.findViewById(R.id.img_single_image);
        }

        public ImageView getSingleImageView() {
            return singleImageView;
        }
    }
    //多图ViewHolder
    public static final class StageMultiPhotoHolder extends StageTextViewHolder {

        private GridView imageGridView;

        public StageMultiPhotoHolder(View itemView) {
            super(itemView);

            imageGridView = itemView.findViewById(R.id.grid_images);
            // The 2dp gaps set here are the padding that onBindViewHolder adds between columns
            // when it works out the grid width, so both must change together.
            imageGridView.setVerticalSpacing(UnitChanger.dp2px(2));
            imageGridView.setHorizontalSpacing(UnitChanger.dp2px(2));
        }

        public GridView getImageGridView() {
            return imageGridView;
        }


    }

    /**
     * Cached in the cell view's tag so that a reused GridView cell can reach its ImageView without
     * calling findViewById again.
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
     * Fills a multi-photo GridView with square cells, one per path in photos, and reports taps
     * through PreviewPhoto.
     */
    public static class MultiPhotoAdapter extends BaseAdapter {
        private Context context;
        private String[] photos;
        private PreviewPhoto previewPhoto;

        public MultiPhotoAdapter(Context context, String[] photos, PreviewPhoto previewPhoto) {
            this.context = context;
            this.photos = photos;
            this.previewPhoto = previewPhoto;
        }

        @Override
        public int getCount() {
            // A null photo array gives an empty grid.
            if (photos == null) {
                return 0;
            }
            return photos.length;
        }

        @Override
        public Object getItem(int position) {
            return this.photos[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, since the array has no other stable key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NineGridViewHolder holder;
            // Cell size and the holder are set only when a new cell view is inflated; reused cells
            // keep their earlier size. The count is fixed per adapter, and each bind makes a new
            // adapter.
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.layout_square_image,null);
                FrameLayout layoutImageGrid = convertView.findViewById(R.id.layout_grid_img);

                //计算出item高度
                AbsListView.LayoutParams params;

                // 22dp is the 20dp margin plus one 2dp gap, split over two columns: with 1080 px
                // and dp2px(22) = 66, a cell is (1080 - 66) / 2 = 507 px square. Other counts use
                // 24dp (two gaps) over three columns: (1080 - 72) / 3 = 336.
                if (getCount() == 2 || getCount() == 4) {
                    int itemHeight = (YoYoApp.screenWidth() - UnitChanger.dp2px(22)) / 2;

                    holder = new NineGridViewHolder();
                    holder.setImageView((ImageView) convertView.findViewById(R.id.iv_grid_img));

                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                    params.height = itemHeight;
                    params.width = itemHeight;
                }else {
                    int itemHeight = (YoYoApp.screenWidth() - UnitChanger.dp2px(24)) / 3;

                    holder = new NineGridViewHolder();
                    holder.setImageView((ImageView) convertView.findViewById(R.id.iv_grid_img));

                    params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
                    params.height = itemHeight;
                    params.width = itemHeight;
                }

                layoutImageGrid.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (NineGridViewHolder) convertView.getTag();
            }

            final ImageView imageView = holder.getImageView();

            // Clears the old image first so that a reused cell does not show another photo while
            // loading.
            imageView.setImageDrawable(null);

            int imgWidth = UnitChanger.dp2px(120);
            // Every thumbnail requests a resize to 120dp, whatever the cell size.
            final String urlString = FGStringBuilder.getFormat()
                    .append("http://media.example/")
                    .append(photos[position])
                    .append("?x-oss-process=image/resize,s_")
                    .append(imgWidth)
                    .build();

            // The tag check in the Glide callback drops images that arrive after this cell has
            // been given another position.
            imageView.setTag(urlString);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context)
                    .load(urlString)
                    .apply(options)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (imageView.getTag() != null) {
                                if (imageView.getTag().equals(urlString)) {
                                    imageView.setImageDrawable(resource);
                                }
                            }
                        }
                    });
            // The click listener passes this cell's index along with the whole photo array.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MultiPhotoAdapter.this.previewPhoto != null) {
                        MultiPhotoAdapter.this.previewPhoto.previewPhoto(photos, position);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Bridges a tap in a grid cell back to the outer adapter, passing the full path array and the
     * tapped index.
     */
    public interface PreviewPhoto {
        void previewPhoto(String[] sourceMedias, int position);
    }

    /**
     * Hooks a subclass implements. The adapter calls each one only from click listeners or
     * clickable spans set during binding; this one opens the post from the header, comment button
     * or row body.
     */
    protected abstract void willPreviewContent(StageBean stageBean);

    /**
     * Gets the author id from the avatar or nickname, or the reposted author's id from the name
     * span in repost text.
     */
    protected abstract void willPreviewUser(Long userId);
    /**
     * Gets the storyid of the group shown after the post time.
     */
    protected abstract void willPreviewGroup(Long groupId);
    protected abstract void moreOperation(StageBean stageBean);
    protected abstract void willShare(StageBean stageBean);
    protected abstract void willPreviewVideo(String path);
    /**
     * Gets the full media array and the start index: 0 for a single photo, or the tapped cell's
     * index in a grid.
     */
    protected abstract void willPreviewPhotos(String[] path, int pos);
    /**
     * emojiType is 1 to 5, matching the five emoji buttons in the picker.
     */
    protected abstract void willLikeOperation(StageBean stageBean, int emojiType);
}

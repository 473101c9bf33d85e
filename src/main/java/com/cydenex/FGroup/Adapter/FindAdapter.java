/*
 * Feeds a RecyclerView with a list of groups, optionally headed by one row that holds a grid of
 * categories. When hasCategory is true, adapter position 0 is the category row and position n
 * shows groups[n-1]; otherwise positions map straight to the list. Callers fill the groups through
 * refresh and loadMore and the categories through refreshCategories, and every bind reads those
 * fields. Each group row loads a resized image, shows counts, and picks which collect, focus and
 * join buttons to show from the relation UserManager returns for the group. Row taps go to the
 * GroupAdapterListener, and category taps go to the optional CategoryDetailListener.
 */
package com.cydenex.FGroup.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.cydenex.FGroup.Bean.FindCategoryBean;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.ClassifyGridView;
import com.cydenex.FGroup.ViewHolder.GroupHolder;

import java.util.ArrayList;
import java.util.List;

public class FindAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GroupBean> groups;
    /**
     * CategoryGridAdapter reads this field on every call rather than copying it, so the header
     * grid shows whatever list refreshCategories last stored.
     */
    private List<FindCategoryBean> categories;
    private GroupAdapterListener listener;
    /**
     * Fixed at construction; it decides whether position 0 is the category row, and every
     * position-to-index mapping in this class depends on it.
     */
    private boolean hasCategory;

    public FindAdapter(Context context, boolean hasCategory, GroupAdapterListener listener) {
        this.context = context;
        this.hasCategory = hasCategory;
        this.listener = listener;
    }

    /**
     * Stores the given list itself, not a copy, so later loadMore calls append into the caller's
     * list; null leaves only the header row, if there is one.
     */
    public void refresh(List<GroupBean> mData) {

        this.groups = mData;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating one when refresh has stored none; mData must not be
     * null, because addAll throws on null.
     */
    public void loadMore(List<GroupBean> mData) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.addAll(mData);
        notifyDataSetChanged();
    }

    /**
     * index is the adapter position the listener reported, so with the category header the group
     * sits at index - 1 of the list. A list that is not set, or an index past its size, does nothing.
     */
    public void refresh(int index, GroupBean group) {
        // For example, with the header, index 3 replaces groups[2] and redraws row 3.
        int listIndex = hasCategory ? index - 1 : index;
        if (groups != null && groups.size() > listIndex) {
            groups.set(listIndex, group);
            notifyItemChanged(index);
        }
    }

    /**
     * Returns the last group, or null when the list is not set or is empty.
     */
    public GroupBean lastGroupOne() {
        if (groups != null && groups.size() != 0) {
            return groups.get(groups.size() - 1);
        }
        return null;
    }

    /**
     * Returns the first category, or null when none are stored.
     */
    public FindCategoryBean firstCategoryOne() {

        if (categories != null && categories.size() != 0) {
            return categories.get(0);
        }
        return null;
    }

    /**
     * 刷新分类
     *
     * @param categories 分类对象
     */
    public void refreshCategories(List<FindCategoryBean> categories) {

        // Without the header the categories are dropped, since no row would show them;
        // notifyItemChanged(0) makes position 0 rebind, which builds a grid adapter over the new
        // list.
        if (hasCategory) {
            this.categories = categories;
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the category row, and onCreateViewHolder inflates a different layout
        // for it.
        if (position == 0 && hasCategory) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // For example, with the header and 10 groups the count is 11.
        int count = 0;
        if (hasCategory) {
            count++;
        }
        return count + (groups == null ? 0 : groups.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = View.inflate(context, R.layout.adapter_grid, null);
            return new CategoryViewHolder(view);
        }
        View view = View.inflate(context, R.layout.adapter_group, null);
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (position == 0 && hasCategory) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            // A new grid adapter is made on every bind; it holds no data of its own and reads the
            // categories field.
            CategoryGridAdapter gridAdapter = new CategoryGridAdapter();
            categoryHolder.gridView.setAdapter(gridAdapter);
            return;
        }
        final GroupHolder groupHolder = (GroupHolder) holder;
        final GroupBean group;
        // Position 3 reads groups[2] with the header and groups[3] without it.
        if (hasCategory) {
            group = groups.get(position - 1);
        } else {
            group = groups.get(position);
        }

        // 50 dp is turned into pixels for this screen; at a density of 3 this gives 150, so the
        // URL asks for an image resized to h_150,w_150.
        int imgSize = 50;
        imgSize = DensityUtil.dp2px(imgSize);

        String imgURL = FGStringBuilder.getFormat().append("http://images.example/").append(group.getStoryimg())
                .append("?x-oss-process=image/resize,m_mfit,h_").append(imgSize)
                .append(",w_").append(imgSize).build();

        final ImageView imageView = groupHolder.getGroupIv();
        // The tag ties the view to this bind's URL. A recycled holder rebound to another group
        // gets a new tag, so a late result for the old URL fails the check in onResourceReady and
        // is dropped.
        imageView.setTag(imgURL);
        // The SimpleTarget below sets neither the placeholder nor the error image, so the default
        // avatar is set here: it shows while the image loads and stays if the load fails.
        imageView.setImageResource(R.mipmap.default_avatar);
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context)
                .load(imgURL)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (imageView.getTag() != null) {
                            if (imageView.getTag().equals(imgURL)) {
                                imageView.setImageDrawable(resource);
                            }
                        }
                    }
                });
        groupHolder.getGroupNameTv().setText(group.getStoryname());

        // A null or empty description shows the fixed placeholder text instead.
        if (group.getStorycomment() == null || "".equals(group.getStorycomment())) {
            groupHolder.getIntroduceTv().setText("暂无简介");
        } else {
            groupHolder.getIntroduceTv().setText(group.getStorycomment());
        }

        // Only 1 and 0 are handled; any other value leaves the badge as the recycled holder last
        // had it.
        if (group.getCertification() == 1) {
            groupHolder.getImgCertification().setVisibility(View.VISIBLE);
        } else if (group.getCertification() == 0) {
            groupHolder.getImgCertification().setVisibility(View.GONE);
        }

        // A null count leaves the text from the holder's previous bind. Counts of 1000 or more are
        // shown in thousands: 2500 becomes UnitChanger.doubleToString(2.5) followed by k, while
        // 999 stays 999.
        if (group.getUsernum() != null) {
            String number = String.valueOf(group.getUsernum());
            if (group.getUsernum() >= 1000) {
                number = UnitChanger.doubleToString(group.getUsernum() / 1000.0) + "k";
            }
            groupHolder.getNumberTv().setText("成员 " + number);
        }

        // The focus count uses the same formatting as the member count.
        if (group.getFocusnum() != null) {
            String number = String.valueOf(group.getFocusnum());
            if (group.getFocusnum() >= 1000) {
                number = UnitChanger.doubleToString(group.getFocusnum() / 1000.0) + "k";
            }
            groupHolder.getTextFocus().setText("关注 " + number);
        }

        // The listeners read getLayoutPosition at tap time, so the position passed on is the row's
        // current adapter position, header included, which is the form refresh(int, GroupBean)
        // expects.
        groupHolder.getLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willPreviewContent(group, groupHolder.getLayoutPosition());
                }
            }
        });
        groupHolder.getGroupIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willPreviewGroup(group, groupHolder.getLayoutPosition());
                }
            }
        });

        /**预览者身份判断*/
        final GroupBean model = UserManager.group4GroupNo(group.getStoryid());

        // model is what UserManager.group4GroupNo gives for this group's id, and its relation
        // level picks the buttons below. Holders are recycled, so each branch sets visibility,
        // icon and listener for the buttons it shows, then returns so the default setup at the end
        // does not run.
        if (model == null) {

            groupHolder.getCollectIv().setVisibility(View.VISIBLE);
            groupHolder.getFocusIv().setVisibility(View.VISIBLE);
            groupHolder.getJoinIv().setVisibility(View.VISIBLE);

            groupHolder.getCollectIv().setImageResource(R.mipmap.collect);
            groupHolder.getFocusIv().setImageResource(R.mipmap.focus);
            groupHolder.getJoinIv().setImageResource(R.mipmap.join);

            // The token is read once per bind. The three taps below check this captured value and,
            // when it is null, show a login toast instead of calling the listener.
            final String token = UserManager.sharedInfo().getToken();
            groupHolder.getCollectIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (token != null) {
                        if (listener != null) {
                            listener.willCollect(group, groupHolder.getLayoutPosition());
                        }
                    } else {
                        Toast.makeText(context, "请先登录～", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (token != null) {

                        if (listener != null) {
                            listener.willFocus(group, groupHolder.getLayoutPosition());
                        }
                    } else {
                        Toast.makeText(context, "请先登录～", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (token != null) {
                        if (listener != null) {
                            listener.willJoin(group, groupHolder.getLayoutPosition());
                        }
                    } else {
                        Toast.makeText(context, "请先登录～", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return;
        }
        /**根据角色关系显示相应内容*/
        if (model.getRelationlevel() == 1) {
            // Level 1: collect shows the collected icon and a tap cancels the collect, while focus
            // and join stay available.
            groupHolder.getCollectIv().setVisibility(View.VISIBLE);
            groupHolder.getFocusIv().setVisibility(View.VISIBLE);
            groupHolder.getJoinIv().setVisibility(View.VISIBLE);
            groupHolder.getCollectIv().setImageResource(R.mipmap.collected);
            groupHolder.getFocusIv().setImageResource(R.mipmap.focus);
            groupHolder.getJoinIv().setImageResource(R.mipmap.join);
            groupHolder.getCollectIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.willCancelCollect(group, groupHolder.getLayoutPosition());
                    }
                }
            });
            groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.willFocus(group, groupHolder.getLayoutPosition());
                    }
                }
            });
            groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.willJoin(group, groupHolder.getLayoutPosition());
                    }
                }
            });
            return;
        }
        // Level 2: collect is hidden, focus shows the focused icon and a tap cancels the focus,
        // while join stays available.
        if (model.getRelationlevel() == 2) {
            groupHolder.getCollectIv().setVisibility(View.GONE);
            groupHolder.getFocusIv().setVisibility(View.VISIBLE);
            groupHolder.getJoinIv().setVisibility(View.VISIBLE);
            groupHolder.getFocusIv().setImageResource(R.mipmap.focused);
            groupHolder.getJoinIv().setImageResource(R.mipmap.join);
            groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.willCancelFocus(group, groupHolder.getLayoutPosition());
                    }
                }
            });
            groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.willJoin(group, groupHolder.getLayoutPosition());
                    }
                }
            });
            return;
        }
        // Levels 3 to 5 show only the joined icon; a tap asks to cancel the join, with forceCancel
        // true only for level 5.
        if (model.getRelationlevel() == 3 || model.getRelationlevel() == 4 || model.getRelationlevel() == 5) {
            groupHolder.getCollectIv().setVisibility(View.GONE);
            groupHolder.getFocusIv().setVisibility(View.GONE);
            groupHolder.getJoinIv().setVisibility(View.VISIBLE);
            groupHolder.getJoinIv().setImageResource(R.mipmap.joined);
            groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.willCancelJoin(group, groupHolder.getLayoutPosition(), model.getRelationlevel() == 5);
                    }
                }
            });
            return;
        }

        // Any other level gets the same buttons as having no relation, but without the token
        // check.
        groupHolder.getCollectIv().setVisibility(View.VISIBLE);
        groupHolder.getFocusIv().setVisibility(View.VISIBLE);
        groupHolder.getJoinIv().setVisibility(View.VISIBLE);
        groupHolder.getCollectIv().setImageResource(R.mipmap.collect);
        groupHolder.getFocusIv().setImageResource(R.mipmap.focus);
        groupHolder.getJoinIv().setImageResource(R.mipmap.join);
        groupHolder.getCollectIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willCollect(group, groupHolder.getLayoutPosition());
                }
            }
        });
        groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willFocus(group, groupHolder.getLayoutPosition());
                }
            }
        });
        groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.willJoin(group, groupHolder.getLayoutPosition());
                }
            }
        });
    }

    /**
     * Holder for the header row; gridView is the grid that CategoryGridAdapter fills.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ClassifyGridView gridView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.gv_category);
        }
    }

    /**
     * 分类子项视图的Adapter
     */
    private class CategoryGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid has zero items until categories are stored.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CategoryHolder categoryHolder;
            /**如果缓存convertView为空,则新建一个View,反之,继续使用原缓存View*/
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_grid_category, null);
                categoryHolder = new CategoryHolder();
                categoryHolder.layout = convertView.findViewById(R.id.layout_linear);
                categoryHolder.itemIV = convertView.findViewById(R.id.item_img);
                categoryHolder.itemTv = convertView.findViewById(R.id.item_text);
                // The holder rides in the view's tag, so a reused convertView skips the
                // findViewById lookups.
                convertView.setTag(categoryHolder);
            } else {
                categoryHolder = (CategoryHolder) convertView.getTag();
            }

            categoryHolder.itemTv.setText(categories.get(position).getClassname());

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Unlike the group images, the URL carries no resize parameters and the load goes
            // straight into the ImageView, so Glide shows the placeholder and error images itself.
            Glide.with(context)
                    .load("http://images.example/" + categories.get(position).getClassimg())
                    .apply(options)
                    .into(categoryHolder.itemIV);

            // The position is fixed when getView runs, but the categories list and the detail
            // listener are read at tap time; taps are ignored while no detail listener is set.
            categoryHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailListener != null) {
                        detailListener.willGetCategoryDetail(categories.get(position).getClassid());
                    }
                }
            });

            return convertView;
        }

        private class CategoryHolder {
            LinearLayout layout;
            ImageView itemIV;
            TextView itemTv;
        }
    }

    /**
     * Optional, and stays null until setDetailListener is called.
     */
    private CategoryDetailListener detailListener;

    public void setDetailListener(CategoryDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public interface CategoryDetailListener {
        /**
         * Receives the classid of the tapped category.
         */
        void willGetCategoryDetail(Integer classId);
    }
}

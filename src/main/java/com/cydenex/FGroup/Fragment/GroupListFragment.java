/*
 * Shows the user's groups in one scrolling list split into four titled sections, filled from the
 * UserManager cache. Pull-to-refresh calls requestGroupList, which fetches from the network and,
 * on success, passes the cache to GroupListAdapter.refresh. The networkGet flag it sets keeps
 * changeListener from reloading while that request runs. afterUI registers the fragment with
 * MessageEvent and UserManager, and onDestroy removes both. update reacts to messages from the
 * sender "storyadmin" by asking UserManager to refetch friends, groups, badges or system messages
 * according to the push payload's type.
 */
package com.cydenex.FGroup.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.cydenex.FGroup.Activity.GroupInfoActivity;
import com.cydenex.FGroup.Activity.GroupStoryActivity;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.ViewHolder.SectionTitleHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class GroupListFragment extends FGBaseFragment implements Observer {

    /**
     * Kept as a field so the request callbacks can stop the refresh spinner.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in prepareUI; the listener, the refresh callbacks and getGroupsFromManager all
     * refill it.
     */
    private GroupListAdapter groupListAdapter;

    /**
     * Stores findType.getType() in the arguments under the key "findType".
     */
    public static GroupListFragment newInstance(Group2Fragment.FindType findType) {
        Bundle args = new Bundle(1);
        args.putString("findType", findType.getType());
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A groups change reloads the list only while no pull-to-refresh request is in flight, since
     * requestGroupList reloads on its own success. A logout calls refresh(null), which leaves just
     * the four empty section titles. Both paths post to the UI thread because the adapter and its
     * views are touched there.
     */
    private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener() {
        @Override
        public void change(UserManager.UserKey key) {
            if (!networkGet && key == UserManager.UserKey.USER_KEY_GROUPS) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getGroupsFromManager();
                    }
                });
            } else if (key == UserManager.UserKey.USER_KEY_LOGOUT){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        groupListAdapter.refresh(null);
                    }
                });
            }
        }
    };

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void prepareUI(View view) {
        refreshLayout = view.findViewById(R.id.layout_refresh);
        // A pull gesture starts a network fetch; the spinner stops in the request callbacks.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestGroupList();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        groupListAdapter = new GroupListAdapter();
        recyclerView.setAdapter(groupListAdapter);
    }

    /**
     * Registration happens before the first load, so a change arriving right after the load is
     * still delivered.
     */
    @Override
    protected void afterUI() {
        MessageEvent.getInstance().addObserver(this);
        UserManager.sharedInfo().addListener(changeListener);
        getGroupsFromManager();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the MessageEvent and UserManager singletons from holding and
        // calling this fragment after it is destroyed.
        MessageEvent.getInstance().deleteObserver(this);
        UserManager.sharedInfo().removeListener(changeListener);
        super.onDestroy();
    }

    /**
     * True from the start of requestGroupList until one of its callbacks runs, and read by
     * changeListener.
     */
    private boolean networkGet = false;
    private void requestGroupList() {
        networkGet = true;
        UserManager.retryToGetGroups(3, new UserManager.UserInfoCompletion() {
            @Override
            public void operationSucceed(final boolean success) {
                // The fragment may already be detached when the callback arrives; in that case it
                // returns before touching any views.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the list is reloaded from the manager cache; otherwise a
                        // toast is shown. The spinner is finished in both cases.
                        if (success) {
                            getGroupsFromManager();
                        } else {
                            showToastShortTime("获取友圈失败,请重试!");
                        }
                        refreshLayout.finishRefresh();
                    }
                });
                networkGet = false;
            }

            @Override
            public void operationFailed() {
                // Same detached-fragment guard as the success path.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        showToastShortTime("获取友圈失败,请检查网络!");
                    }
                });
                networkGet = false;
            }
        });
    }

    /**
     * Reads the manager's cached groups. A null result leaves the current list unchanged, unlike
     * logout, which clears it.
     */
    private void getGroupsFromManager() {
        List<GroupBean> groups = UserManager.sharedInfo().getGroups();
        if (groups != null) {
            groupListAdapter.refresh(groups);
        }
    }

    /**
     * Only MessageEvent notifications whose argument is a TIMMessage from "storyadmin" with
     * offline-push ext bytes are handled; everything else returns without effect.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof MessageEvent) {
            if (arg == null) {
                return;
            }
            if (arg instanceof TIMMessage) {
                TIMMessage timMessage = (TIMMessage) arg;
                if (timMessage.getSender() != null && timMessage.getSender().equals("storyadmin")) {
                    TIMMessageOfflinePushSettings pushSettings = timMessage.getOfflinePushSettings();
                    if (pushSettings.getExt() != null) {
                        byte[] pushByte = pushSettings.getExt();
                        // The bytes are decoded with the platform default charset.
                        String pushStr = new String(pushByte);
                        // Removing backslashes turns escaped text such as
                        // {\"type\":\"groupaccept\"} into parseable JSON. Removing spaces also
                        // strips any spaces inside values.
                        String jsonStr = pushStr.replace(" ", "").replace("\\", "");
                        // Parsing expects a JSON object of string values. Any other text is no
                        // notice for this list and is ignored.
                        Map<String,String> map = null;
                        try {
                            map = new Gson().fromJson(jsonStr, new TypeToken<Map<String,String>>() {}.getType());
                        } catch (JsonParseException e) {
                        }
                        // A payload without "type", or with a type not matched below, triggers
                        // nothing. For example, {"type":"groupaccept"} refetches both groups and
                        // badges.
                        if (map != null && map.containsKey("type")) {
                            String notify_type = map.get("type");
                            if ("friendaccept".equals(notify_type)) {
                                UserManager.retryToGetFriends(3,null);
                            } else if ("groupaccept".equals(notify_type)) {
                                UserManager.retryToGetGroups(3,null);
                                UserManager.retryToGetBadges(3,null);
                            } else if ("friendapply".equals(notify_type)) {
                                // friendapply, groupinvite and groupapply all lead to the same
                                // system-message refetch.
                                UserManager.retryToGetSystemMsg(3,null);
                            } else if ("groupinvite".equals(notify_type)) {
                                UserManager.retryToGetSystemMsg(3,null);
                            } else if ("groupapply".equals(notify_type)) {
                                UserManager.retryToGetSystemMsg(3,null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Row views for one group. The adapter sets the click handlers and the certification icon
     * directly on these fields in onBindViewHolder.
     */
    private class MyGroupHolder extends RecyclerView.ViewHolder {
        private LinearLayout wrapper;
        private ImageView imgCertification;
        private ImageView privateIv,groupImageView;
        private TextView groupNameTv;
        public MyGroupHolder(@NonNull View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.layout_group);
            groupImageView = itemView.findViewById(R.id.iv_group);
            groupNameTv = itemView.findViewById(R.id.tv_chat_name);
            privateIv = itemView.findViewById(R.id.iv_private);//私有
            imgCertification = itemView.findViewById(R.id.img_certification);//认证
            // Cropping fills the square avatar area whatever the image's aspect ratio.
            groupImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        public void setBitmap(Bitmap bitmap) {
            groupImageView.setImageBitmap(bitmap);
        }
        public void setGroupName(String groupName) {
            groupNameTv.setText(groupName);
        }

        /**
         * GONE rather than INVISIBLE, so the icon takes no space when hidden.
         */
        public void setPrivate(boolean isPrivate) {
            privateIv.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Flattens four lists into one sequence with a title row before each section: created, joined,
     * focused, collected. The four titles are always present, even for empty sections, so the
     * count is at least 4.
     */
    private class GroupListAdapter extends RecyclerView.Adapter {
        private static final int VIEW_TYPE_TITLE = 0;
        private static final int VIEW_TYPE_GROUP = 1;

        /**
         * Filled only by refresh; onBindViewHolder and getItemViewType derive every position from
         * these four sizes.
         */
        private List<GroupBean> createdGroups = new ArrayList<>();
        private List<GroupBean> joinedGroups = new ArrayList<>();
        private List<GroupBean> focusedGroups = new ArrayList<>();
        private List<GroupBean> collectedGroups = new ArrayList<>();

        /**
         * Clears all sections, then buckets each bean by relation level. MANAGE and JOIN both go
         * to the joined section, and a level matching none of the five cases is dropped. A null or
         * empty list leaves only the titles, and notifyDataSetChanged redraws everything.
         */
        public void refresh(List<GroupBean> groupBeans) {
            createdGroups.clear();
            joinedGroups.clear();
            focusedGroups.clear();
            collectedGroups.clear();
            if (groupBeans != null && groupBeans.size() > 0) {
                for (GroupBean groupBean : groupBeans) {
                    switch (GroupBean.GroupRelationLevel.level(groupBean.getRelationlevel())) {
                        case GROUP_RELATION_LEVEL_CREATE:
                            createdGroups.add(groupBean);
                            break;
                        case GROUP_RELATION_LEVEL_MANAGE:
                            joinedGroups.add(groupBean);
                            break;
                        case GROUP_RELATION_LEVEL_JOIN:
                            joinedGroups.add(groupBean);
                            break;
                        case GROUP_RELATION_LEVEL_FOCUS:
                            focusedGroups.add(groupBean);
                            break;
                        case GROUP_RELATION_LEVEL_COLLECT:
                            collectedGroups.add(groupBean);
                            break;
                    }
                }
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Title rows are a plain horizontal LinearLayout wrapped in SectionTitleHolder; group
            // rows inflate the item layout without a parent.
            if (viewType == VIEW_TYPE_TITLE) {
                LinearLayout itemView = new LinearLayout(getActivity());
                itemView.setOrientation(LinearLayout.HORIZONTAL);
                return new SectionTitleHolder(itemView);
            } else {
                View itemView = View.inflate(getActivity(), R.layout.adapter_group_list, null);
                return new MyGroupHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Each border is the position of the next section's title. With 2 created, 3 joined, 0
            // focused and 1 collected, createBorder=3, joinBorder=7 and focusBorder=8. Positions
            // 1–2 are created groups, 4–6 are joined, 7 and 8 are two adjacent titles, and 9 maps
            // to collected index 9-8-1=0.
            int createBorder = 1 + createdGroups.size();
            int joinBorder = createBorder + 1 + joinedGroups.size();
            int focusBorder = joinBorder + 1 + focusedGroups.size();
            if (position == 0) {
                SectionTitleHolder titleHolder = (SectionTitleHolder) holder;
                // The count in parentheses appears only for a non-empty section.
                titleHolder.setText("我创建的 " + (createdGroups.size() != 0 ? "(" +createdGroups.size() + ")" : ""));
            } else if (position < createBorder) {
                final GroupBean groupBean = createdGroups.get(position - 1);
                MyGroupHolder groupHolder = (MyGroupHolder) holder;
                groupHolder.setGroupName(groupBean.getStoryname());
                // A storytype of 0 shows the private icon; any other value hides it.
                groupHolder.setPrivate(groupBean.getStorytype() == 0);
                groupHolder.setBitmap(null);
                // Listeners are reset on every bind because holders are recycled. Each one
                // captures this position's groupBean, so a click opens the row's current group.
                groupHolder.wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupStoryActivity.class);
                        intent.putExtra("GROUP", groupBean);
                        startActivity(intent);
                    }
                });
                groupHolder.groupImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
                        intent.putExtra("STORY_ID", groupBean.getStoryid());
                        startActivity(intent);
                    }
                });

                // A value of 1 shows the icon and 0 hides it. Any other value leaves whatever
                // visibility the recycled holder had from an earlier bind.
                if (groupBean.getCertification()==1){//认证的
                    groupHolder.imgCertification.setVisibility(View.VISIBLE);
                }else if (groupBean.getCertification()==0){
                    groupHolder.imgCertification.setVisibility(View.GONE);
                }
                loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
            } else if (position == createBorder) {
                SectionTitleHolder titleHolder = (SectionTitleHolder) holder;
                titleHolder.setText("我加入的 " + (joinedGroups.size() != 0 ? "(" +joinedGroups.size() + ")" : ""));
            } else if (position < joinBorder) {
                // Subtracting createBorder and the joined title row gives the index in
                // joinedGroups.
                final GroupBean groupBean = joinedGroups.get(position - createBorder - 1);
                MyGroupHolder groupHolder = (MyGroupHolder) holder;
                groupHolder.setGroupName(groupBean.getStoryname());
                groupHolder.setPrivate(groupBean.getStorytype() == 0);
                groupHolder.wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupStoryActivity.class);
                        intent.putExtra("GROUP", groupBean);
                        startActivity(intent);
                    }
                });
                groupHolder.groupImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
                        intent.putExtra("STORY_ID", groupBean.getStoryid());
                        startActivity(intent);
                    }
                });
                if (groupBean.getCertification()==1){//认证的
                    groupHolder.imgCertification.setVisibility(View.VISIBLE);
                }else if (groupBean.getCertification()==0){
                    groupHolder.imgCertification.setVisibility(View.GONE);
                }
                loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
            } else if (position == joinBorder) {
                SectionTitleHolder titleHolder = (SectionTitleHolder) holder;
                titleHolder.setText("我关注的 " + (focusedGroups.size() != 0 ? "(" +focusedGroups.size() + ")" : ""));
            } else if (position < focusBorder) {
                // Subtracting joinBorder and the focused title row gives the index in
                // focusedGroups.
                final GroupBean groupBean = focusedGroups.get(position - joinBorder - 1);
                MyGroupHolder groupHolder = (MyGroupHolder) holder;
                groupHolder.setGroupName(groupBean.getStoryname());
                groupHolder.setPrivate(groupBean.getStorytype() == 0);
                groupHolder.wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupStoryActivity.class);
                        intent.putExtra("GROUP", groupBean);
                        startActivity(intent);
                    }
                });
                groupHolder.groupImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
                        intent.putExtra("STORY_ID", groupBean.getStoryid());
                        startActivity(intent);
                    }
                });
                if (groupBean.getCertification()==1){//认证的
                    groupHolder.imgCertification.setVisibility(View.VISIBLE);
                }else if (groupBean.getCertification()==0){
                    groupHolder.imgCertification.setVisibility(View.GONE);
                }
                loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
            } else if (position == focusBorder) {
                SectionTitleHolder titleHolder = (SectionTitleHolder) holder;
                titleHolder.setText("我收藏的 " + (collectedGroups.size() != 0 ? "(" +collectedGroups.size() + ")" : ""));
            } else {
                // Every position after focusBorder is a collected group, offset by focusBorder and
                // its title row.
                final GroupBean groupBean = collectedGroups.get(position - focusBorder - 1);
                MyGroupHolder groupHolder = (MyGroupHolder) holder;
                groupHolder.setGroupName(groupBean.getStoryname());
                groupHolder.setPrivate(groupBean.getStorytype() == 0);
                groupHolder.setBitmap(null);
                groupHolder.wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupStoryActivity.class);
                        intent.putExtra("GROUP", groupBean);
                        startActivity(intent);
                    }
                });
                groupHolder.groupImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
                        intent.putExtra("STORY_ID", groupBean.getStoryid());
                        startActivity(intent);
                    }
                });

                if (groupBean.getCertification()==1){//认证的
                    groupHolder.imgCertification.setVisibility(View.VISIBLE);
                }else if (groupBean.getCertification()==0){
                    groupHolder.imgCertification.setVisibility(View.GONE);
                }

                loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
            }
        }

        /**
         * Clears the old image, then requests a server-resized copy whose height and width are
         * both 50dp in pixels. At density 3 this gives "h_150,w_150". The target writes the
         * drawable only if the view's tag still equals this URL.
         */
        private void loadImageForGlide(final ImageView imageView, String imagePath) {
            imageView.setImageDrawable(null);
            int width = DensityUtil.dp2px(50);
            final String urlString = FGStringBuilder.getFormat().append("http://images.example/")
                    .append(imagePath).append("?x-oss-process=image/resize,m_mfit,h_")
                    .append(width).append(",w_").append(width).build();
            // tag guards against a recycled view showing a stale image
            imageView.setTag(urlString);

            // default_avatar is used as both placeholder and error image. DiskCacheStrategy.ALL
            // caches both the source and the resized result.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(imageView).load(urlString).apply(options).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // A recycled view gets a new tag on its next bind, so a late result for an
                    // older URL fails this check and is dropped.
                    if (imageView.getTag() != null && imageView.getTag().equals(urlString)) {
                        imageView.setImageDrawable(resource);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // 4 title rows plus every group in the four sections.
            return 4 + createdGroups.size() + joinedGroups.size() + focusedGroups.size() + collectedGroups.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The borders must be computed the same way as in onBindViewHolder, or a title
            // position would receive a group holder and the cast there would fail.
            int createBorder = 1 + createdGroups.size();
            int joinBorder = createBorder + 1 + joinedGroups.size();
            int focusBorder = joinBorder + 1 + focusedGroups.size();
            if (position == 0 || position == createBorder || position == joinBorder || position == focusBorder) {
                return VIEW_TYPE_TITLE;
            } else {
                return VIEW_TYPE_GROUP;
            }
        }
    }
}

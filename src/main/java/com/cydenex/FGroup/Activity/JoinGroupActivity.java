/*
 * Shows a screen for finding groups. In its normal state the list holds a hot section and a nearby
 * section, each loaded once after setup, and submitting a non-empty query switches it to search
 * results. The normalState flag decides which lists the adapter reads, how many rows it reports
 * and which rows are section titles, so each change of that flag is followed by a full adapter
 * refresh. Each group row shows icons whose look and click action depend on the group's storytype
 * and on the relation level stored through UserManager. Relation actions call the server and then
 * redraw one row; join actions open InputActivity and send the typed reason from onActivityResult,
 * using the group number saved in joinGroupNo.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.ViewHolder.GroupHolder;
import com.cydenex.FGroup.ViewHolder.SectionTitleHolder;

import java.util.List;

public class JoinGroupActivity extends FGBaseActivity {

    /**
     * Results of the latest submitted search. The adapter reads them only while normalState is
     * false, and closing the search view clears the list rather than nulling it.
     */
    private List<GroupBean> searchGroups;

    private RelativeLayout navigationBar;
    private LinearLayout layoutSearch;

    /**
     * True shows the hot and nearby sections with two title rows; false shows searchGroups alone
     * with no titles. The adapter's row count, view type and binding all read this flag, so it
     * must not change without a following notifyDataSetChanged.
     */
    private boolean normalState = true;

    /**
     * Hot groups from getFindHot. The field is null until that request succeeds, and the adapter
     * counts null as zero rows.
     */
    private List<GroupBean> hotGroups;

    /**
     * Nearby groups from getFindNear. As with hotGroups, null counts as zero rows.
     */
    private List<GroupBean> nearGroups;

    private JoinGroupAdapter adapter;

    /**
     * Group number of the row whose join icon was tapped last. It is set before InputActivity
     * opens and read when its result comes back; while it is null, a returned reason is ignored.
     */
    private Long joinGroupNo = null;

    @Override
    protected void prepareUI() {
        // The left item closes this screen.
        NavigationItem navigationItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0).build();

        navigationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        NavigationBar.Builder builder = NavigationBar.Builder(this)
                .addLeftItem(navigationItem);

        NavigationItem itemScan = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.scan), 0, 0).build();
        itemScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        builder.addRightItem(itemScan);

        builder.setText("加个圈");
        builder.setBackground(R.color.colorBlueTheme);
        // The getColor overload that takes a theme exists from API 23 on; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        }else {
            builder.setTextColor(getResources().getColor(R.color.white));
        }

        navigationBar = findViewById(R.id.layout_nav_bar);
        layoutSearch = findViewById(R.id.layout_search);

        RecyclerView rvGroup = findViewById(R.id.rv_group);
        rvGroup.setLayoutManager(new LinearLayoutManager(this));

        SearchView searchView = findViewById(R.id.search_view_group);
        // search_src_text is the id of the text field inside the AppCompat SearchView. The null
        // check covers a layout where that field is not found.
        EditText editText = searchView.findViewById(R.id.search_src_text);
        if (editText != null) {
            editText.setHintTextColor(getResources().getColor(R.color.colorSub));
        }
        // Starts the search view expanded, so the query field shows at once instead of only an
        // icon.
        searchView.setIconified(false);
        searchView.setQueryHint("友圈号/圈名");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A null or empty query returns false, so SearchView keeps its default handling. A
                // real query switches to search mode before the request is sent, so the list shows
                // the old searchGroups (empty after a close) until the response arrives.
                if (s != null && !"".equals(s)) {
                    normalState = false;
                    // Search mode hides the navigation bar and lets the search layout fit system
                    // windows; onClose undoes both.
                    layoutSearch.setFitsSystemWindows(true);
                    navigationBar.setVisibility(View.GONE);
                    if (adapter != null) adapter.notifyDataSetChanged();
                    FGRequest.searchGroup(s, new FGRequest.RequestBack() {
                        @Override
                        public void netFailed() {
                            showToastShortTime("搜索失败,请重试!");
                        }

                        @Override
                        public void netSuccess(String response) {
                            ResponseBean responseBean = ResponseBean.responseForString(response);
                            // Only retCode 200 counts as success; any other code shows the
                            // server's retDesc as a toast.
                            if (responseBean.getRetCode() == 200) {
                                // The list is replaced and the adapter notified on the UI thread.
                                final List<GroupBean> found = ResponseBean.objectArrayInstance(responseBean.getData(), GroupBean.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchGroups = found;
                                        if (adapter != null) adapter.notifyDataSetChanged();
                                    }
                                });
                            }else {
                                showToastShortTime(responseBean.getRetDesc());
                            }
                        }
                    });
                    // Returning true tells SearchView that this listener handled the submit.
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone never starts a search; only a submit does.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The flag check makes a close in normal state do nothing. Returning true in every
                // case replaces SearchView's own close behaviour, so the view is not cleared and
                // collapsed by default.
                if (!normalState) {
                    normalState = true;
                    layoutSearch.setFitsSystemWindows(false);
                    navigationBar.setVisibility(View.VISIBLE);
                    // clear() keeps the list object, so the adapter counts zero search rows until
                    // the next search replaces the list.
                    if (searchGroups != null) searchGroups.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        adapter = new JoinGroupAdapter();
        rvGroup.setAdapter(adapter);
    }

    @Override
    protected void afterUI() {
        // The hot and nearby requests run independently and may finish in either order. Each
        // replaces only its own list, and each bind works out the rows from the current list
        // sizes, so either order gives the right sections.
        FGRequest.getFindHot(null, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    final List<GroupBean> hot = ResponseBean.objectArrayInstance(responseBean.getData(), GroupBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hotGroups = hot;
                            // The adapter is used here without a null check, so prepareUI must
                            // have set it before this response is handled.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void netFailed() {

            }
        });

        Float latitude = 0f;
        Float longitude = 0f;

        FGRequest.getFindNear(latitude, longitude, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    final List<GroupBean> near = ResponseBean.objectArrayInstance(responseBean.getData(), GroupBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nearGroups = near;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void netFailed() {

            }
        });

    }

    /**
     * Sends a relation change of the given type for the group: the collect icons pass 1 and the
     * focus icons pass 2. On success it sets that level on the bean, saves the bean through
     * UserManager so the next bind reads it back with group4GroupNo, and swaps the bean into the
     * list chosen by normal and then hot. position and normal are captured at click time. The row
     * is redrawn only if the screen is still in the same mode, because in the other mode that
     * position points into a different list.
     */
    private void focusGroup(final int type, final GroupBean group, final int position, final boolean normal, final boolean hot) {
        FGRequest.focusGroup(UserManager.sharedInfo().getToken(), group.getStoryid(), type, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    group.setRelationlevel(type);
                    UserManager.insertOrUpdateGroup(group);
                    if (normal) {
                        if (hot) {
                            // Only the first entry with the same storyid is replaced; if none
                            // matches, the list stays unchanged.
                            if (hotGroups != null && hotGroups.size() > 0) {
                                for (int i = 0; i < hotGroups.size(); i++) {
                                    if (hotGroups.get(i).getStoryid().equals(group.getStoryid())) {
                                        hotGroups.set(i, group);
                                        break;
                                    }
                                }
                            }
                        }else {
                            if (nearGroups != null && nearGroups.size() > 0) {
                                for (int i = 0; i < nearGroups.size(); i++) {
                                    if (nearGroups.get(i).getStoryid().equals(group.getStoryid())) {
                                        nearGroups.set(i, group);
                                        break;
                                    }
                                }
                            }
                        }
                    }else {
                        if (searchGroups != null && searchGroups.size() > 0) {
                            for (int i = 0; i < searchGroups.size(); i++) {
                                if (searchGroups.get(i).getStoryid().equals(group.getStoryid())) {
                                    searchGroups.set(i, group);
                                    break;
                                }
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (normalState == normal) adapter.notifyItemChanged(position);
                        }
                    });
                    // A successful request with any type other than 1 or 2 shows no toast.
                    if (type == 1) {
                        showToastShortTime("收藏成功！");
                    }else if (type == 2) {
                        showToastShortTime("关注成功！");
                    }
                }else {
                    showToastShortTime(responseBean.getRetDesc());
                }
            }

            @Override
            public void netFailed() {
                if (type == 1) {
                    showToastShortTime("收藏失败\n检查网络后再试");
                }else if (type == 2) {
                    showToastShortTime("关注失败\n检查网络后再试");
                }
            }
        });
    }

    /**
     * Sends a removal for the group, always with 2 as the level argument, and on success calls
     * UserManager.leaveGroup. The bean in the list is left untouched. The redraw alone changes the
     * icons, because binding takes the relation from UserManager rather than from the bean.
     */
    private void removeGroup(final GroupBean group, final int position, final boolean normal) {
        FGRequest.removeGroup(UserManager.sharedInfo().getToken(), group.getStoryid(), 2, new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    UserManager.leaveGroup(group.getStoryid());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (normalState == normal) adapter.notifyItemChanged(position);
                        }
                    });
                    showToastShortTime("操作成功！");
                }else {
                    showToastShortTime(responseBean.getRetDesc());
                }
            }

            @Override
            public void netFailed() {
                showToastShortTime("操作失败\n检查网络后再试");
            }
        });
    }

    /**
     * The caller must set joinGroupNo first, because onActivityResult sends that number together
     * with the reason typed into InputActivity.
     */
    private void applyJoinGroup() {
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("INPUT_HINT_KEY", "填写您的申请理由");
        intent.putExtra("INPUT_TITLE_KEY", "加圈申请");
        // INPUT_BACK is the request code onActivityResult checks to tell this input result apart.
        startActivityForResult(intent, InputActivity.INPUT_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result code and the request code must match; a cancelled input sends nothing.
        if (resultCode == RESULT_OK && requestCode == InputActivity.INPUT_BACK) {
            if (joinGroupNo == null) {
                return;
            }
            // The reason is read from the INPUT_RESULT_KEY extra, and a null result Intent sends
            // nothing.
            if (data != null) {
                FGRequest.applyJoinGroup(UserManager.sharedInfo().getToken(), joinGroupNo, data.getStringExtra("INPUT_RESULT_KEY"), new FGRequest.RequestBack() {
                    @Override
                    public void netSuccess(String response) {
                        ResponseBean responseBean = ResponseBean.responseForString(response);
                        if (responseBean.getRetCode() == 200) {
                            showToastShortTime("加圈申请提交成功!");
                        }else {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    }

                    @Override
                    public void netFailed() {
                        showToastShortTime("申请加圈失败\n检查网络后再试");
                    }
                });
            }
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_join_group;
    }

    /**
     * Adapter over one of two layouts chosen by normalState. In normal state, with 3 hot and 2
     * nearby groups the count is 3 + 2 + 2 = 7: row 0 is a title, rows 1 to 3 are hot indexes 0 to
     * 2, row 4 is a title, and rows 5 and 6 are nearby indexes 0 and 1. In search state every row
     * is a group row taken from searchGroups.
     */
    private class JoinGroupAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // View type 0 is a section title built on a bare LinearLayout; any other type inflates
            // the group row layout.
            if (type == 0) {
                LinearLayout view = new LinearLayout(JoinGroupActivity.this);
                return new SectionTitleHolder(view);
            }else {
                View view = View.inflate(JoinGroupActivity.this, R.layout.adapter_group, null);
                return new GroupHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
            // Title rows return early, so the group binding below never receives a title holder.
            if (normalState) {
                if (i == 0) {
                    ((SectionTitleHolder) holder).setText("热门推荐");
                    return;
                }
                if (i == getRecommendCount() + 1) {
                    ((SectionTitleHolder) holder).setText("附近推荐");
                    return;
                }
            }

            // normal is captured at bind time for the click handlers, so focusGroup and
            // removeGroup can tell whether the mode changed while their request was in flight.
            final boolean normal = normalState;
            boolean tempHot = false;

            final GroupBean groupBean;

            // In normal state, row 0 and row (hot count + 1) are section titles
            if (normalState) {
                if (i > getRecommendCount()) {
                    tempHot = false;
                    // With 3 hot groups, row 5 maps to nearby index 5 - 3 - 2 = 0, skipping both
                    // title rows.
                    groupBean = nearGroups.get(i - getRecommendCount() - 2);
                }else {
                    tempHot = true;
                    groupBean = hotGroups.get(i - 1);
                }
            }else {
                // In search mode hot has no effect, because focusGroup checks normal before hot.
                tempHot = true;
                groupBean = searchGroups.get(i);
            }

            final boolean hot = tempHot;
            final GroupHolder groupHolder = (GroupHolder) holder;
            if (groupBean.getStoryimg() != null) {
                GlideUtil.loadImage(groupBean.getStoryimg(), 50, groupHolder.getGroupIv(), true);
            }

            if (groupBean.getCertification() == 1) {
                groupHolder.getImgCertification().setVisibility(View.VISIBLE);
            }else if (groupBean.getCertification() == 0) {
                groupHolder.getImgCertification().setVisibility(View.GONE);
            }

            groupHolder.getGroupNameTv().setText(groupBean.getStoryname());
            groupHolder.getIntroduceTv().setText(groupBean.getStorycomment());

            if (groupBean.getUsernum() != null) {
                String number = String.valueOf(groupBean.getUsernum());
                // Counts of 1000 or more are shown in thousands. For example 1500 becomes 1500 /
                // 1000.0 = 1.5, which is formatted by UnitChanger.doubleToString and followed by
                // k; dividing by 1000.0 keeps the fraction that integer division would drop.
                if (groupBean.getUsernum() >= 1000) {
                    number = UnitChanger.doubleToString(Double.valueOf(groupBean.getUsernum() / 1000.0)) + "k";
                }
                groupHolder.getNumberTv().setText("成员 " + number);
            }

            if (groupBean.getFocusnum() != null) {
                String number = String.valueOf(groupBean.getFocusnum());
                if (groupBean.getFocusnum() >= 1000) {
                    number = UnitChanger.doubleToString(Double.valueOf(groupBean.getFocusnum() / 1000.0)) + "k";
                }
                groupHolder.getTextFocus().setText("关注 " + number);
            }

            // The relation state comes from the group stored locally under this storyid, not from
            // the bean in the list. Null means no relation is stored.
            GroupBean group = UserManager.group4GroupNo(groupBean.getStoryid());

            // Tapping the row opens GroupStoryActivity with the whole bean; tapping the image
            // opens GroupInfoActivity with only the storyid.
            groupHolder.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(JoinGroupActivity.this, GroupStoryActivity.class);
                    intent.putExtra("GROUP", groupBean);
                    startActivity(intent);
                }
            });

            groupHolder.getGroupIv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(JoinGroupActivity.this, GroupInfoActivity.class);
                    intent.putExtra("STORY_ID", groupBean.getStoryid());
                    startActivity(intent);
                }
            });

            // Storytype 0 shows only the join icon, whatever relation is stored. Every branch
            // below sets the visibility of all three icons, because holders are reused and would
            // otherwise keep a previous row's state.
            if (groupBean.getStorytype() == 0) {
                groupHolder.getCollectIv().setVisibility(View.GONE);
                groupHolder.getFocusIv().setVisibility(View.GONE);
                groupHolder.getJoinIv().setVisibility(View.VISIBLE);
                groupHolder.getJoinIv().setImageResource(R.mipmap.join);
                groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        joinGroupNo = groupBean.getStoryid();
                        applyJoinGroup();
                    }
                });
            }else {
                // With no stored relation, all three icons show in their unset look. Each action
                // reads the token captured once at bind time; if it is null, a login toast shows
                // and no request is made.
                if (group == null) {

                    final String token = UserManager.sharedInfo().getToken();

                    groupHolder.getCollectIv().setVisibility(View.VISIBLE);
                    groupHolder.getFocusIv().setVisibility(View.VISIBLE);
                    groupHolder.getJoinIv().setVisibility(View.VISIBLE);

                    groupHolder.getCollectIv().setImageResource(R.mipmap.collect);
                    groupHolder.getFocusIv().setImageResource(R.mipmap.focus);
                    groupHolder.getJoinIv().setImageResource(R.mipmap.join);

                    groupHolder.getCollectIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (token != null) {
                                focusGroup(1, groupBean, groupHolder.getLayoutPosition(), normal, hot);
                            }else {
                                showToastShortTime("请先登录～");
                            }
                        }
                    });

                    groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (token != null) {
                                focusGroup(2, groupBean, groupHolder.getLayoutPosition(), normal, hot);
                            }else {
                                showToastShortTime("请先登录～");
                            }
                        }
                    });

                    groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (token != null) {
                                joinGroupNo = groupBean.getStoryid();
                                applyJoinGroup();
                            }else {
                                showToastShortTime("请先登录～");
                            }
                        }
                    });
                }else if (group.getRelationlevel() == 1) {
                    // Level 1 shows the collect icon as set, and tapping it removes the relation.
                    // The focus icon can still move the group to level 2.
                    groupHolder.getCollectIv().setVisibility(View.VISIBLE);
                    groupHolder.getFocusIv().setVisibility(View.VISIBLE);
                    groupHolder.getJoinIv().setVisibility(View.VISIBLE);

                    groupHolder.getCollectIv().setImageResource(R.mipmap.collected);
                    groupHolder.getFocusIv().setImageResource(R.mipmap.focus);
                    groupHolder.getJoinIv().setImageResource(R.mipmap.join);

                    groupHolder.getCollectIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeGroup(groupBean, groupHolder.getLayoutPosition(), normal);
                        }
                    });

                    groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            focusGroup(2, groupBean, groupHolder.getLayoutPosition(), normal, hot);
                        }
                    });

                    groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinGroupNo = groupBean.getStoryid();
                            applyJoinGroup();
                        }
                    });
                }else if (group.getRelationlevel() == 2) {
                    // Level 2 hides the collect icon and shows the focus icon as set; tapping
                    // focus removes the relation.
                    groupHolder.getCollectIv().setVisibility(View.GONE);
                    groupHolder.getFocusIv().setVisibility(View.VISIBLE);
                    groupHolder.getJoinIv().setVisibility(View.VISIBLE);

                    groupHolder.getFocusIv().setImageResource(R.mipmap.focused);
                    groupHolder.getJoinIv().setImageResource(R.mipmap.join);

                    groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeGroup(groupBean, groupHolder.getLayoutPosition(), normal);
                        }
                    });

                    groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinGroupNo = groupBean.getStoryid();
                            applyJoinGroup();
                        }
                    });
                }else if (group.getRelationlevel() == 3 || group.getRelationlevel() == 4 || group.getRelationlevel() == 5) {
                    // Levels 3 to 5 show only the joined icon, and tapping it only shows a toast
                    // pointing to the group info page.
                    groupHolder.getCollectIv().setVisibility(View.GONE);
                    groupHolder.getFocusIv().setVisibility(View.GONE);
                    groupHolder.getJoinIv().setVisibility(View.VISIBLE);

                    groupHolder.getJoinIv().setImageResource(R.mipmap.joined);

                    groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showToastLongTime("请前往圈信息页进行操作!");
                        }
                    });
                }else {
                    // Any other stored level is drawn the same as the unset look, with collect and
                    // focus sending levels 1 and 2.
                    groupHolder.getCollectIv().setVisibility(View.VISIBLE);
                    groupHolder.getFocusIv().setVisibility(View.VISIBLE);
                    groupHolder.getJoinIv().setVisibility(View.VISIBLE);

                    groupHolder.getCollectIv().setImageResource(R.mipmap.collect);
                    groupHolder.getFocusIv().setImageResource(R.mipmap.focus);
                    groupHolder.getJoinIv().setImageResource(R.mipmap.join);

                    groupHolder.getCollectIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            focusGroup(1, groupBean, groupHolder.getLayoutPosition(), normal, hot);
                        }
                    });

                    groupHolder.getFocusIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            focusGroup(2, groupBean, groupHolder.getLayoutPosition(), normal, hot);
                        }
                    });

                    groupHolder.getJoinIv().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            joinGroupNo = groupBean.getStoryid();
                            applyJoinGroup();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Both title rows are counted even when both lists are null or empty, so the normal
            // state always reports at least 2 rows.
            if (normalState) {
                return getRecommendCount() + getNearCount() + 2;
            }else {
                return searchGroups == null ? 0 : searchGroups.size();
            }

        }

        private int getRecommendCount() {
            return hotGroups == null ? 0 : hotGroups.size();
        }

        private int getNearCount() {
            return nearGroups == null ? 0 : nearGroups.size();
        }

        @Override
        public int getItemViewType(int position) {
            // These title positions must match the early returns in onBindViewHolder. With 3 hot
            // groups, positions 0 and 4 are titles.
            if (normalState && (position == 0 || position == getRecommendCount() + 1)) {
                return 0;
            }
            return 1;
        }
    }
}

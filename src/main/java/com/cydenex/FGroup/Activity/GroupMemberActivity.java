/*
 * Shows the members of one group in a pull-to-refresh list. A viewer who manages or created the
 * group also gets per-member actions through a bottom sheet. The group id arrives as a long intent
 * extra: afterUI either closes the screen when the id is missing or starts the first page load.
 * getGroupMember fetches pages at an offset equal to the rows already shown, and the adapter
 * replaces or appends to the shared members list on the UI thread. Confirmed actions go through
 * requestManage, which on success reloads the list from offset zero so badges and actions match
 * the new roles.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.AlertDialogUtil;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GroupMemberActivity extends FGBaseActivity {

    /**
     * Callers pass the group id as a long extra under this key; an absent extra reads as 0, which
     * afterUI treats as invalid.
     */
    public static final String GROUP_ID_KEY = "GROUP_ID";

    /**
     * Holds 0 until afterUI reads the extra; paging, the role lookup in binding and the manage
     * requests all send it.
     */
    private Long groupId;

    private SmartRefreshLayout refreshLayout;

    private GroupMemberAdapter adapter;

    private TextView textTip;

    /**
     * Shared by the activity and the adapter: refresh swaps in whatever list it is handed, even
     * null, and loadMore appends to it.
     */
    private List<UserBean> members = new ArrayList<>();

    @Override
    protected int bindLayoutId() {
        return R.layout.layout_base_list;
    }

    @Override
    protected void prepareUI() {
        NavigationItem leftItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back),0,20)
                .setText("返回",0)
                .build();
        leftItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        NavigationBar.Builder navigationBarBuilder = NavigationBar.Builder(this)
                .addLeftItem(leftItem)
                .setText("圈成员")
                .setBackground(R.color.colorBlueTheme);
        // The theme-aware getColor overload exists only from API 23; older devices fall back to
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            navigationBarBuilder.setTextColor(getResources().getColor(R.color.white,getTheme()));
        }else {
            navigationBarBuilder.setTextColor(getResources().getColor(R.color.white));
        }
        RecyclerView listView = findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(this));

        textTip = findViewById(R.id.text_tip);

        refreshLayout = findViewById(R.id.layout_refresh);
        // Pulling down reloads from the first row, and pulling up asks for the rows after those
        // already shown.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getGroupMember(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getGroupMember(false);
            }
        });

        listView.setAdapter(adapter = new GroupMemberAdapter());
    }

    @Override
    protected void afterUI() {
        groupId = getIntent().getLongExtra(GROUP_ID_KEY,0);
        // With no usable id the screen shows a toast, and the timer's callback closes it 300 ms
        // later; otherwise the first page loads.
        if (groupId == 0) {
            showToastShortTime("数据异常");
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                }
            },300);
        }else {
            getGroupMember(true);
        }
    }

    /**
     * Loads one page of members: refresh starts at offset 0 and replaces the rows, otherwise the
     * page continues after the current rows and is appended.
     */
    private void getGroupMember(final boolean refresh) {
        int offset = 0;
        if (!refresh) {
            // Load more continues from the row count, so with 20 rows shown the server is asked
            // for offset 20. With no rows there is nothing to continue from, so both indicators
            // stop and no request is sent.
            if (adapter.getItemCount() > 0) {
                offset = adapter.getItemCount();
            }else {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                return;
            }
        }
        // Both callbacks post to the UI thread because they touch views and the adapter. A failure
        // stops both indicators, since the callback does not check which one was started.
        FGRequest.groupMember(UserManager.sharedInfo().getToken(),offset,groupId, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        showToastShortTime("获取成员失败,请检查网络");
                    }
                });
            }

            @Override
            public void netSuccess(final String responseString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ResponseBean response = ResponseBean.responseForString(responseString);
                        // Only code 200 counts as success; any other code leaves the current rows
                        // unchanged and shows the server's description.
                        if (response.getRetCode() == 200) {
                            List<UserBean> users = ResponseBean.objectArrayInstance(response.getData(), UserBean.class);
                            if (refresh) {
                                adapter.refresh(users);
                                refreshLayout.finishRefresh();
                            }else {
                                adapter.loadMore(users);
                                refreshLayout.finishLoadMore();
                            }
                        }else {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            showToastShortTime(response.getRetDesc());
                        }
                    }
                });
            }
        });
    }

    /*
      显示群成员
     */
    private class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberHolder> {

        /**
         * Re-read from UserManager on every bind, so a role change is picked up the next time rows
         * are bound.
         */
        private GroupBean groupInfo;

        /**
         * Set true once any row is bound with actions; the long press opens the sheet only while
         * it is true.
         */
        boolean show = false;

        /**
         * Keeps the given list itself rather than a copy; a null list shows zero rows through
         * getItemCount.
         */
        public void refresh(List<UserBean> allData) {
            members = allData;
            notifyDataSetChanged();
        }

        /**
         * A null or empty page is ignored, so a final empty page neither clears rows nor triggers
         * a redraw.
         */
        void loadMore(List<UserBean> moreData) {
            if (moreData != null && moreData.size() > 0) {
                if (members == null) {
                    members = new ArrayList<>();
                }
                members.addAll(moreData);
                notifyDataSetChanged();
            }
        }

        @Override
        public GroupMemberHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = View.inflate(GroupMemberActivity.this,R.layout.adapter_group_list,null);
            return new GroupMemberHolder(view);
        }

        @Override
        public void onBindViewHolder(GroupMemberHolder holder, int position) {
            final UserBean member = members.get(position);
            // A member without a photo gets no image load request.
            if (member.getUserphoto() != null) {
                GlideUtil.loadImage(member.getUserphoto(),50,holder.avatarView,true);
            }
            holder.nickTv.setText(member.getUsernickname());

            holder.layoutMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GroupMemberActivity.this, UserActivity.class);
                    intent.putExtra("USER_ID",member.getUserid());
                    startActivity(intent);
                }
            });
            // A recycled row drops the long press of the member it showed before; only a row
            // that offers actions sets it again below.
            holder.layoutMember.setOnLongClickListener(null);

            // Without the group's info the viewer's role is unknown, so the row keeps only its
            // name, avatar and profile click, with no badge change or actions.
            groupInfo = UserManager.group4GroupNo(groupId);
            if (groupInfo == null) {
                return;
            }
            // Levels as used here: 5 is the creator, 4 a manager and 3 an ordinary member. A
            // creator row gets its badge and returns early, so no viewer is offered actions on the
            // creator.
            if (member.getRelationlevel() == 5) {
                holder.textCreator.setVisibility(View.VISIBLE);
                holder.textCreator.setText("圈主");
                holder.textCreator.setBackground(getResources().getDrawable(R.drawable.shape_blue_button));
                return;
            }else if (member.getRelationlevel() == 4) {
                holder.textCreator.setVisibility(View.VISIBLE);
                holder.textCreator.setText("管理员");
                holder.textCreator.setBackground(getResources().getDrawable(R.drawable.shape_manager));
            }

            if (member.getRelationlevel() == 3) {
                holder.textCreator.setVisibility(View.GONE);
            }
            // The viewer's own row offers no actions.
            if (UserManager.sharedInfo().getMyInfo().getUserid().equals(member.getUserid())) {
                return;
            }
            // Compares the member's raw level with the viewer's enum level value. Equal values
            // mean peers, for example a manager viewing another manager, so no actions are
            // offered.
            if (member.getRelationlevel().equals(groupInfo.getLevel().getLevel())) {
                return;
            }
            // Managers and the creator can remove a member; after confirmation this sends level 0.
            if (groupInfo.getLevel() == GroupBean.GroupRelationLevel.GROUP_RELATION_LEVEL_MANAGE || groupInfo.getLevel() == GroupBean.GroupRelationLevel.GROUP_RELATION_LEVEL_CREATE) {
                textTip.setVisibility(View.VISIBLE);
                show = true;
                //减圈成员
                holder.textKick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet closes before the confirm dialog opens, and the request runs
                        // only from the dialog's positive button.
                        holder.dialog.dismiss();
                        AlertDialogUtil.AlertDialog(GroupMemberActivity.this, "成员管理", "您确认将：" + member.getUsernickname() + " 移出圈子?", new AlertDialogUtil.PositiveButton() {
                            @Override
                            public void PositiveOperation() {
                                requestManage(member.getUserid(),0);
                            }
                        });
                    }
                });
                // The creator alone can also transfer ownership, which sends level 5.
                if (groupInfo.getLevel() == GroupBean.GroupRelationLevel.GROUP_RELATION_LEVEL_CREATE) {
                    holder.textOwner.setVisibility(View.VISIBLE);
                    holder.textOwner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.dialog.dismiss();
                            AlertDialogUtil.AlertDialog(GroupMemberActivity.this, "圈主变更", "您确认将圈主转让给：" + member.getUsernickname() + " ?", new AlertDialogUtil.PositiveButton() {
                                @Override
                                public void PositiveOperation() {
                                    requestManage(member.getUserid(),5);
                                }
                            });
                        }
                    });
                    holder.view.findViewById(R.id.view_owner).setVisibility(View.VISIBLE);
                    // A manager row offers only the removal of manager rights, which sends 3. The
                    // appoint option and its divider are hidden so a reused sheet does not show
                    // both.
                    if (member.getRelationlevel() == 4) {
                        holder.textDismanager.setVisibility(View.VISIBLE);
                        holder.textManager.setVisibility(View.GONE);
                        holder.textDismanager.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                holder.dialog.dismiss();
                                AlertDialogUtil.AlertDialog(GroupMemberActivity.this, "管理员取消", "您确认取消 " + member.getUsernickname() + " 的管理员资格?", new AlertDialogUtil.PositiveButton() {
                                    @Override
                                    public void PositiveOperation() {
                                        requestManage(member.getUserid(),3);
                                    }
                                });
                            }
                        });
                        holder.view.findViewById(R.id.view_dismanager).setVisibility(View.VISIBLE);
                        holder.view.findViewById(R.id.view_manager).setVisibility(View.GONE);
                    }
                    // An ordinary member row offers only the appointment as manager, which sends
                    // 4. The removal option and its divider are hidden.
                    if (member.getRelationlevel() == 3) {
                        holder.textManager.setVisibility(View.VISIBLE);
                        holder.textDismanager.setVisibility(View.GONE);
                        holder.textManager.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                holder.dialog.dismiss();
                                AlertDialogUtil.AlertDialog(GroupMemberActivity.this, "管理员任命", "您确认设置：" + member.getUsernickname() + " 为管理员?", new AlertDialogUtil.PositiveButton() {
                                    @Override
                                    public void PositiveOperation() {
                                        requestManage(member.getUserid(),4);
                                    }
                                });
                            }
                        });
                        holder.view.findViewById(R.id.view_manager).setVisibility(View.VISIBLE);
                        holder.view.findViewById(R.id.view_dismanager).setVisibility(View.GONE);
                    }
                }
                // Returning true consumes the long press, so the click that opens the profile does
                // not also fire.
                holder.layoutMember.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (show) {
                            holder.dialog.show();
                        }
                        return true;
                    }
                });
            }
        }

        /**
         * Sends the new level for the target member in this group; the callers above use 0 to
         * remove, 3 to demote, 4 to promote and 5 to transfer ownership. On success the response
         * data is shown as text and the list reloads from offset 0 to redraw roles and badges.
         */
        private void requestManage(Long targetId,int level) {
            FGRequest.ManageRelation(UserManager.sharedInfo().getToken(), groupId, targetId, level, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("网络连接失败，请重试");
                }

                @Override
                public void netSuccess(final String responseString) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ResponseBean response = ResponseBean.responseForString(responseString);
                            // A rejected change leaves the list as it is and only shows the
                            // server's description.
                            if (response.getRetCode() == 200) {
                                String desc = String.valueOf(response.getData());
                                showToastShortTime(desc);
                                getGroupMember(true);
                            }else {
                                showToastShortTime(response.getRetDesc());
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Needed because refresh can store a null list.
            if (members == null) {
                return 0;
            }
            return members.size();
        }
    }

    /**
     * Each holder builds its own bottom sheet of member actions once, so binding only rewires
     * listeners and visibility. The sheet and its views stay with this holder and are reused for
     * whichever member it shows later.
     */
    private class GroupMemberHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nickTv;
        private LinearLayout layoutMember;
        private TextView textCreator;
        private View view;

        private BottomSheetDialog dialog;
        private TextView textDismanager;
        private TextView textManager;
        private TextView textOwner;
        private TextView textKick;

        GroupMemberHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_group);
            nickTv = itemView.findViewById(R.id.tv_chat_name);
            layoutMember = itemView.findViewById(R.id.layout_group);
            textCreator = itemView.findViewById(R.id.text_creator);
            // The iv_private view of the shared row layout is hidden for every member row.
            itemView.findViewById(R.id.iv_private).setVisibility(View.GONE);

            dialog = new BottomSheetDialog(GroupMemberActivity.this);
            view = View.inflate(GroupMemberActivity.this,R.layout.dialog_member,null);
            textOwner = view.findViewById(R.id.text_owner);
            textDismanager = view.findViewById(R.id.text_dismanager);
            textKick = view.findViewById(R.id.text_kick);
            textManager = view.findViewById(R.id.text_manager);

            // The action views above are looked up in the sheet's layout, not the row's, so
            // binding reaches them through this holder's fields and its view.
            dialog.setContentView(view);
        }
    }
}

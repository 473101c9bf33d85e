/*
 * Lists the system messages of the user whose token UserManager holds, such as friend requests,
 * circle join applications and invitations, likes and comments, with pull-to-refresh and load-more
 * paging. prepareUI builds the navigation bar and routes both gestures to getSystemMsg. afterUI
 * fills systemMsgBeans from UserManager's cached messages and attaches the adapter. getSystemMsg
 * fetches either the first page or the page after the last loaded msgid, then replaces or extends
 * systemMsgBeans on the UI thread. The adapter binds each bean by its type and result. Its agree
 * button sends an acceptance request; on success it updates the bean and its cached copy and
 * redraws the row.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.SystemMsgBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.View.PreventClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * afterUI sets the adapter on the recyclerView that prepareUI looks up, so prepareUI must run
 * first. Both need the views of the layout returned by bindLayoutId.
 */
public class SystemMsgActivity extends FGBaseActivity {
    private RecyclerView recyclerView;
    private SystemMsgAdapter adapter;
    /**
     * Backing list for the adapter and the source of the paging cursor. Its last element's msgid
     * is the index sent for load-more, so appended pages must stay in the order the server returns
     * them.
     */
    private List<SystemMsgBean> systemMsgBeans = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void prepareUI() {
        // The back item calls finish, which closes this screen and returns to the one that started
        // it.
        NavigationItem backItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0).build();
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NavigationBar.Builder builder = NavigationBar.Builder(this)
                .addLeftItem(backItem)
                .setText("系统消息")
                .setBackground(R.color.colorBlueTheme);

        // The getColor overload that takes a Theme exists only from API 23, so older versions use
        // the one-argument form. The adapter repeats the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            builder.setTextColor(getResources().getColor(R.color.white));
        }

        refreshLayout = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Pull-down reloads from the newest message and replaces the list, while pull-up appends
        // the page after the last loaded message. Both go through getSystemMsg, which ends both
        // animations whichever gesture started the request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getSystemMsg(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getSystemMsg(false);
            }
        });
    }

    @Override
    protected void afterUI() {
        // Shows cached messages at once instead of an empty list. No request is made here; a fetch
        // happens only on a refresh or load-more gesture.
        if (UserManager.sharedInfo().getSystemMsgs() != null) {
            systemMsgBeans.addAll(UserManager.sharedInfo().getSystemMsgs());
        }
        adapter = new SystemMsgAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * clear=true sends a null index to get the first page and replaces the list. clear=false sends
     * the last loaded msgid and appends the result. Example: with ids 50, 49, 48 loaded, load-more
     * sends 48 and adds the returned beans after 48.
     */
    private void getSystemMsg(final boolean clear) {
        // Load-more with nothing loaded has no cursor to send, so it only stops the spinners and
        // returns without a request.
        if (!clear) {
            if (systemMsgBeans == null || systemMsgBeans.size() == 0) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                return;
            }
        }
        Long index = null;
        if (!clear) {
            SystemMsgBean bean = systemMsgBeans.get(systemMsgBeans.size() - 1);
            index = bean.getMsgid();
        }
        // Every list and view change in these callbacks is posted with runOnUiThread, so
        // RecyclerView and the refresh layout are only touched on the main thread.
        FGRequest.systemMessages(UserManager.sharedInfo().getToken(), index, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both finish calls run because the callback can't tell whether a refresh
                        // or a load-more started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                showToastShortTime("系统消息获取失败");
            }

            @Override
            public void netSuccess(String response) {
                final ResponseBean responseBean = ResponseBean.responseForString(response);
                // Only retCode 200 counts as success. Any other code ends the spinners and toasts
                // the server's retDesc.
                if (responseBean.getRetCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<SystemMsgBean> beans = ResponseBean.objectArrayInstance(responseBean.getData(), SystemMsgBean.class);
                            if (systemMsgBeans == null) {
                                systemMsgBeans = new ArrayList<>();
                            }
                            if (clear) {
                                // A refresh overwrites the list saved under USER_KEY_SYSTEM_MSG
                                // with the newest first page. Load-more pages are appended only in
                                // memory and are not saved here.
                                UserManager.sharedInfo().saveData(UserManager.UserKey.USER_KEY_SYSTEM_MSG, beans);
                                systemMsgBeans.clear();
                                systemMsgBeans.addAll(beans);
                                adapter.notifyDataSetChanged();
                            } else {
                                systemMsgBeans.addAll(beans);
                                adapter.notifyDataSetChanged();
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    });
                    showToastShortTime(responseBean.getRetDesc());
                }
            }
        });
    }

    @Override
    protected int bindLayoutId() {
        // The shared list layout supplies the layout_refresh and rv_list views that prepareUI
        // looks up.
        return R.layout.layout_base_list;
    }

    /**
     * Reads systemMsgBeans directly, so every change to that list has to be followed by a notify
     * call on the UI thread.
     */
    private class SystemMsgAdapter extends RecyclerView.Adapter<SystemMsgHolder> {

        @NonNull
        @Override
        public SystemMsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is inflated from adapter_system_msg, and SystemMsgHolder looks its views up
            // by id.
            View itemView = View.inflate(SystemMsgActivity.this, R.layout.adapter_system_msg, null);
            return new SystemMsgHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SystemMsgHolder holder, int position) {
            // Every row sets the nick, flag, content and agree views. The type switch decides
            // otherTv, agreeTv visibility and the row click, and the result decides agreeTv's look
            // and handler.
            final SystemMsgBean systemMsgBean = systemMsgBeans.get(position);
            if (systemMsgBean.getFromuserphoto() != null) {
                GlideUtil.loadImage(systemMsgBean.getFromuserphoto(), 50, holder.avatarIv, true);
            }
            holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.nickTv.setText(systemMsgBean.getFromusernickname());
            // recycled holders may carry state from a like/comment row
            holder.agreeTv.setVisibility(View.VISIBLE);
            // Clearing the row listener stops a friend or circle row from opening
            // StageContentActivity on tap when its holder was last used by a like or comment row.
            holder.itemView.setOnClickListener(null);

            String time;
            // A missing send time becomes an empty string and is not parsed.
            if (systemMsgBean.getSendtime() == null) {
                time = "";
            } else {
                time = TimeFormatter.showTimeFormat(TimeFormatter.String2Date(systemMsgBean.getSendtime()));
            }
            String otherName = systemMsgBean.getTargetname();
            String flagString;
            SystemMsgBean.SystemMsgType msgType;
            // Circle apply, circle invite and any type without its own case share one branch.
            // Inside it, the if chain picks the flag text, which is empty for types it doesn't
            // name.
            msgType = SystemMsgBean.SystemMsgType.msgType(systemMsgBean.getMsgtype());
            switch (msgType) {
                case SYSTEM_MSG_TYPE_FRIEND_APPLY: // 好友申请
                    flagString = "好友申请";
                    holder.otherTv.setText(time);
                    break;
                case SYSTEM_MSG_TYPE_STORY_APPLY: // 加圈申请
                case SYSTEM_MSG_TYPE_SYORY_INVEST: // 加圈邀请
                default:
                    if (msgType == SystemMsgBean.SystemMsgType.SYSTEM_MSG_TYPE_STORY_APPLY) {
                        flagString = "加圈申请";
                    } else if (msgType == SystemMsgBean.SystemMsgType.SYSTEM_MSG_TYPE_SYORY_INVEST) {
                        flagString = "加圈邀请";
                    } else {
                        flagString = "";
                    }
                    if (otherName == null) {
                        otherName = "";
                    }
                    // Example: time "10:30" and otherName "Blue" give "10:30 圈名:Blue", which is 13
                    // chars. Both spans cover indices 9 to 13, so only the name is styled. An
                    // empty name gives zero-length spans at the end.
                    String showString = time + " 圈名:" + otherName;
                    SpannableStringBuilder builder = new SpannableStringBuilder(showString);
                    builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlueTheme)),
                            showString.length() - otherName.length(), showString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The ClickableSpan draws the name in the paint's linkColor and turns the
                    // underline off.
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(ds.linkColor);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(@NonNull View widget) {

                        }
                    }, showString.length() - otherName.length(), showString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod makes the TextView send touches in the span range to the
                    // ClickableSpan.
                    holder.otherTv.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.otherTv.setText(builder);
                    break;
                case SYSTEM_MSG_TYPE_LIKE: // 点赞
                    flagString = "";
                    holder.agreeTv.setVisibility(View.GONE);
                    // Like and comment rows hide the agree button. Tapping the row opens
                    // StageContentActivity with the bean's targetid as the long extra "STAGE_ID",
                    // and a targetid of 0 opens nothing.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long stageId = systemMsgBean.getTargetid();
                            if (stageId != 0) {
                                Intent intent = new Intent(SystemMsgActivity.this, StageContentActivity.class);
                                intent.putExtra("STAGE_ID", stageId);
                                startActivity(intent);
                            }
                        }
                    });
                    holder.otherTv.setText(time);
                    break;
                case SYSTEM_MSG_TYPE_COMMENT: // 评论
                    flagString = "";
                    holder.agreeTv.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long stageId = systemMsgBean.getTargetid();
                            if (stageId != 0) {
                                Intent intent = new Intent(SystemMsgActivity.this, StageContentActivity.class);
                                intent.putExtra("STAGE_ID", stageId);
                                startActivity(intent);
                            }
                        }
                    });
                    holder.otherTv.setText(time);
                    break;
                case SYSTEM_MSG_TYPE_UNKNOWN:
                    flagString = "";
                    break;
            }
            holder.flagTv.setText(flagString);
            holder.contentTv.setText(systemMsgBean.getMsgtext());

            // A pending (NONE) row gets a tappable blue "同意" button. Any other result shows a
            // plain black label with no background and no click handler.
            SystemMsgBean.SystemMsgResult result = SystemMsgBean.SystemMsgResult.msgResult(systemMsgBean.getResult());
            if (result == SystemMsgBean.SystemMsgResult.SYSTEM_MSG_RESULT_NONE) { // 未处理
                // Context.getDrawable(int) exists only from API 21, so older versions go through
                // ContextCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.agreeTv.setBackground(getDrawable(R.drawable.shape_blue_button));
                } else {
                    holder.agreeTv.setBackground(ContextCompat.getDrawable(SystemMsgActivity.this, R.drawable.shape_blue_button));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.agreeTv.setTextColor(getResources().getColor(R.color.white, getTheme()));
                } else {
                    holder.agreeTv.setTextColor(getResources().getColor(R.color.white));
                }
                holder.agreeTv.setText("同意");
                // The endpoint is chosen by the bean's raw msgtype: 2 calls agreeAddFriend, 3 or 4
                // call agreeAddStory, and any other type sends nothing. Both requests send the
                // bean's msgid.
                holder.agreeTv.setOnClickListener(new PreventClickListener() {
                    @Override
                    protected void onPreventClick(View agreeView) {
                        if (systemMsgBean.getMsgtype() == 2) { // 好友
                            FGRequest.agreeAddFriend(UserManager.sharedInfo().getToken(), systemMsgBean.getMsgid(),
                                    new FGRequest.RequestBack() {
                                        @Override
                                        public void netFailed() {
                                            showToastShortTime("添加好友操作失败");
                                        }

                                        @Override
                                        public void netSuccess(String responseText) {
                                            ResponseBean responseBean = ResponseBean.responseForString(responseText);
                                            if (responseBean.getRetCode() == 200) {
                                                // On success the bean's result is changed in place
                                                // and the row is rebound on the UI thread with the
                                                // new result. The stored copy is updated through
                                                // UserManager, and the friend list is fetched again.
                                                systemMsgBean.setResult(2);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyItemChanged(position);
                                                    }
                                                });
                                                UserManager.updateSystemMsg(systemMsgBean);
                                                UserManager.retryToGetFriends(3, null);
                                            } else {
                                                showToastShortTime("添加好友操作失败");
                                            }
                                        }
                                    });
                        } else if (systemMsgBean.getMsgtype() == 3 || systemMsgBean.getMsgtype() == 4) { // 加圈邀请/加圈申请
                            FGRequest.agreeAddStory(UserManager.sharedInfo().getToken(), systemMsgBean.getMsgid(),
                                    new FGRequest.RequestBack() {
                                        @Override
                                        public void netFailed() {
                                            // The failure text depends on the type: 3 shows the
                                            // circle-join message and 4 shows the application
                                            // message.
                                            if (systemMsgBean.getMsgtype() == 3) {
                                                showToastShortTime("同意加圈操作失败");
                                            } else {
                                                showToastShortTime("同意申请操作失败");
                                            }
                                        }

                                        @Override
                                        public void netSuccess(String responseText) {
                                            ResponseBean responseBean = ResponseBean.responseForString(responseText);
                                            if (responseBean.getRetCode() == 200) {
                                                systemMsgBean.setResult(2);
                                                UserManager.updateSystemMsg(systemMsgBean);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyItemChanged(position);
                                                    }
                                                });
                                                // Only type 3 fetches the groups list again after
                                                // success.
                                                if (systemMsgBean.getMsgtype() == 3) {
                                                    UserManager.retryToGetGroups(3, null);
                                                }
                                            } else {
                                                if (systemMsgBean.getMsgtype() == 3) {
                                                    showToastShortTime("同意加圈操作失败");
                                                } else {
                                                    showToastShortTime("同意申请操作失败");
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
            } else {
                // A handled row drops the listener and background that a pending row sets, because
                // the holder may have last shown a pending row.
                holder.agreeTv.setOnClickListener(null);
                holder.agreeTv.setBackground(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.agreeTv.setTextColor(getResources().getColor(R.color.black, getTheme()));
                } else {
                    holder.agreeTv.setTextColor(getResources().getColor(R.color.black));
                }
                if (result == SystemMsgBean.SystemMsgResult.SYSTEM_MSG_RESULT_AGREE) { // 已同意
                    holder.agreeTv.setText("已同意");
                } else if (result == SystemMsgBean.SystemMsgResult.SYSTEM_MSG_RESULT_DISAGREE) { // 已拒绝
                    holder.agreeTv.setText("已拒绝");
                } else {
                    holder.agreeTv.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, otherwise its size.
            return systemMsgBeans == null ? 0 : systemMsgBeans.size();
        }
    }


    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    private class SystemMsgHolder extends RecyclerView.ViewHolder {

        private TextView flagTv;
        private ImageView avatarIv;
        private TextView nickTv;
        private TextView otherTv;
        private TextView contentTv;
        private TextView agreeTv;

        public SystemMsgHolder(@NonNull View itemView) {
            super(itemView);
            flagTv = itemView.findViewById(R.id.tv_flag);
            avatarIv = itemView.findViewById(R.id.iv_avatar);
            // The avatar is center-cropped to fill its view.
            avatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            agreeTv = itemView.findViewById(R.id.tv_agree);
            nickTv = itemView.findViewById(R.id.tv_nick);
            otherTv = itemView.findViewById(R.id.tv_other);
            contentTv = itemView.findViewById(R.id.tv_content);
        }
    }
}

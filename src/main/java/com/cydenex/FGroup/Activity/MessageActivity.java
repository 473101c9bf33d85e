/*
 * Shows the chat conversation list, with a fixed system-messages row above it, and keeps that list
 * current. getAllConversations reads the IM SDK's conversation list, drops system, invalid and one
 * named peer's conversations, and wraps the rest as IMConversation. It runs on start, on
 * pull-to-refresh, on new-message and refresh events, on group, login and logout changes, and on
 * return from a chat. The adapter reads the shared conversations field and the first stored system
 * message when it binds, so each rebuild only swaps the list and notifies it.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.cydenex.FGroup.Bean.IMConversation;
import com.cydenex.FGroup.Bean.SystemMsgBean;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Event.RefreshEvent;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.BitmapUtil;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

/**
 * Registers itself with the message and refresh events and the user-info listeners in afterUI and
 * removes all three in onDestroy, so the two places must stay in step.
 */
public class MessageActivity extends FGBaseActivity implements Observer, UserManager.InfoChangeListener {
    private RecyclerView recyclerView;
    /**
     * Replaced whole on each rebuild and never edited in place; it is null until the first
     * rebuild, which getItemCount counts as zero conversations.
     */
    private List<IMConversation> conversations;
    private MessageAdapter adapter;
    private SmartRefreshLayout refreshLayout;



    /**
     * Builds a bar with a back item that finishes the activity. It uses the theme-aware getColor
     * on API 23 and up, where that overload exists. Pull-to-refresh is wired to a full rebuild.
     */
    @Override
    protected void prepareUI() {
        NavigationItem backNavItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .build();
        backNavItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(backNavItem).setText("消息")
                .setBackground(R.color.colorBlueTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) builder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        else builder.setTextColor(getResources().getColor(R.color.white));

        // refreshLayout must be found here, before afterUI runs, because every getAllConversations
        // call ends with finishRefresh on it.
        refreshLayout = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //设置刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getAllConversations();
            }
        });
    }

    /**
     * Attaches the adapter, registers for the three kinds of change and then loads the list once.
     */
    @Override
    protected void afterUI() {
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        UserManager.sharedInfo().addListener(this);
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        getAllConversations();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.layout_base_list;
    }

    /**
     * Unregisters from the shared event objects and the user manager before the base teardown, so
     * they stop calling into a finished activity.
     */
    @Override
    public void onDestroy() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        UserManager.sharedInfo().removeListener(this);
        super.onDestroy();
    }

    /**
     * 获取所有会话
     */
    private void getAllConversations() {
        //获取会话列表
        List<TIMConversation> allConversations = TIMManagerExt.getInstance().getConversationList();
        // A new list is filled and then assigned in one step. Example: five SDK conversations, one
        // of type System and one with the excluded peer, give three conversation rows plus the
        // system row.
        List<IMConversation> list = new ArrayList<>();
        for(TIMConversation conversation : allConversations) {
            if(conversation.getType() == TIMConversationType.System) continue;
            if(conversation.getType() == TIMConversationType.Invalid) continue;
            // The peer is checked for null first because it is compared with equals.
            if(conversation.getPeer() != null && conversation.getPeer().equals("storyadmin")) continue;
            IMConversation imConversation = new IMConversation(conversation);
            list.add(imConversation);
        }
        conversations = list;

        // adapter is null only if this runs before afterUI creates it. finishRefresh is called on
        // every rebuild, whether or not a pull started it.
        if(adapter != null) adapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
    }

    /**
     * 监听新消息与刷新事件
     */
    @Override
    public void update(Observable o, Object arg) {
        // Only TIMMessage payloads rebuild the list; null or other payloads are ignored. Messages
        // from the excluded sender are skipped, since that peer's conversation is filtered out
        // anyway.
        if(o instanceof MessageEvent) { /**接收新消息，更新当前消息列表*/
            if(arg == null) return;
            if(arg instanceof TIMMessage) {
                String userName = ((TIMMessage)arg).getMsg().getSender();
                if("storyadmin".equals(userName)) return;
                getAllConversations(); /**刷新会话列表*/
            }
        } else if(o instanceof RefreshEvent) { /**重新获取所有会话*/
            getAllConversations();
        }
    }

    /**
     * Only group, login and logout changes rebuild the list, and the rebuild is posted to the UI
     * thread because it notifies the adapter.
     */
    @Override
    public void change(UserManager.UserKey userKey) {
        if(userKey == UserManager.UserKey.USER_KEY_GROUPS || userKey == UserManager.UserKey.USER_KEY_LOGIN || userKey == UserManager.UserKey.USER_KEY_LOGOUT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getAllConversations();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A row opens ChatActivity with CHAT_MSG_CHANGE_KEY, so returning from a chat
        // with RESULT_OK reloads unread counts and last messages.
        if(resultCode == RESULT_OK && requestCode == ChatActivity.CHAT_MSG_CHANGE_KEY) {
            getAllConversations(); /**刷新会话列表*/
        }
    }

    /**
     * 消息列表
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent, the layout_* attributes on the row layout's root are not
            // applied.
            View view = View.inflate(MessageActivity.this, R.layout.adapter_im_msg, null);
            return new MessageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MessageHolder holder, final int position) {
            // Position 0 is always the system-messages row. Conversation rows are shifted by one,
            // so conversations.get(position - 1) is used and getItemCount adds 1.
            // A recycled row forgets the avatar URL it was loading, so that a late load is dropped.
            holder.avatarIv.setTag(null);
            if(position == 0) {
                BitmapUtil.bitmapFromResource(R.mipmap.system_msg, holder.avatarIv);
                // Only the first stored system message is previewed. A null or empty list leaves
                // takeMsg null, which hides the time and dot and shows the empty-state text.
                SystemMsgBean takeMsg = null;
                if(UserManager.sharedInfo().getSystemMsgs() != null && UserManager.sharedInfo().getSystemMsgs().size() > 0) {
                    takeMsg = UserManager.sharedInfo().getSystemMsgs().get(0);
                }
                holder.msgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MessageActivity.this, SystemMsgActivity.class);
                        startActivity(intent);
                    }
                });
                holder.chatNameTv.setText("系统消息");

                if(takeMsg == null) {
                    holder.timeTv.setVisibility(View.GONE);
                    holder.promptView.setVisibility(View.GONE);
                    holder.contentTv.setText("暂无系统消息");
                } else {
                    holder.timeTv.setVisibility(View.VISIBLE);
                    String time = "";
                    if(takeMsg.getSendtime() != null) {
                        time = TimeFormatter.showTimeFormat(TimeFormatter.String2Date(takeMsg.getSendtime()));
                    }
                    holder.timeTv.setText(time);
                    // The unread dot shows only when the message's result maps to
                    // SYSTEM_MSG_RESULT_NONE.
                    if(SystemMsgBean.SystemMsgResult.msgResult(takeMsg.getResult()) == SystemMsgBean.SystemMsgResult.SYSTEM_MSG_RESULT_NONE) holder.promptView.setVisibility(View.VISIBLE);
                    else holder.promptView.setVisibility(View.GONE);
                    String fromUserName = "";
                    if(takeMsg.getFromusernickname() != null) fromUserName = takeMsg.getFromusernickname();
                    // Each known type puts the sender nickname (empty when absent) before a fixed
                    // phrase. The unknown type shows a fixed text with no name.
                    switch (SystemMsgBean.SystemMsgType.msgType(takeMsg.getMsgtype())) {
                        case SYSTEM_MSG_TYPE_SYORY_INVEST: /**加圈邀请*/
                            holder.contentTv.setText(fromUserName + "的加圈邀请");
                            break;
                        case SYSTEM_MSG_TYPE_STORY_APPLY: /**加圈申请*/
                            holder.contentTv.setText(fromUserName + "的加圈申请");
                            break;
                        case SYSTEM_MSG_TYPE_FRIEND_APPLY: /**好友申请*/
                            holder.contentTv.setText(fromUserName + "的好友申请");
                            break;
                        case SYSTEM_MSG_TYPE_UNKNOWN: /**未知类型*/
                            holder.contentTv.setText("未知消息");
                            break;
                    }
                }
            } else {
                // Maps adapter position 1 to conversation 0. Example: with three conversations
                // getItemCount is 4, and positions 1 to 3 read indexes 0 to 2.
                IMConversation imConversation = conversations.get(position - 1);
                /**绑定最后一条信息*/
                holder.contentTv.setText(imConversation.getLastMessageSummary());
                /**绑定最后一条信息时间*/
                holder.timeTv.setText(TimeFormatter.showTimeFormat(new Date(imConversation.getLastMessageTime() * 1000L)));
                /**聊天会话名*/
                holder.chatNameTv.setText(imConversation.getName());
                /**是否有未读消息*/
                if(imConversation.getUnreadNum() > 0) holder.promptView.setVisibility(View.VISIBLE);
                else holder.promptView.setVisibility(View.GONE);
                /**会话头像*/
                final ImageView imageView = holder.avatarIv;
                // Clearing the drawable first stops a recycled row from showing the previous
                // conversation's avatar while the new one loads.
                imageView.setImageDrawable(null);
                String path = imConversation.getAvatarPath();
                if(path != null) {
                    // A path that is not a full http or https URL is treated as a key on the image
                    // host and gets a resize query for a 50dp square. On a 3x screen, for example,
                    // that is 150 by 150 px.
                    int size = DensityUtil.dp2px(50f);
                    Pattern urlPattern = Pattern
                            .compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
                    if (!urlPattern.matcher(path).matches()) {
                        path = FGStringBuilder.getFormat().append("http://image-host.example/").append(path)
                                .append("?x-oss-process=image/resize,m_mfit,h_").append(size).append(",w_").append(size)
                                .build();
                    }
                    // The tag records the URL this row now wants. The target compares against it
                    // on completion, so a load for an earlier binding of a recycled view is
                    // discarded.
                    imageView.setTag(path);
                    final String finalUrlString = path;
                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar)
                            .error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
                    // A custom target is used instead of into(imageView) so the finished drawable
                    // can be checked against the view's tag before it is set.
                    Glide.with(MessageActivity.this).load(path).apply(options).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if(imageView.getTag() != null && imageView.getTag().equals(finalUrlString)) { /**解决加载错位*/
                                imageView.setImageDrawable(resource);
                            }
                        }
                    });
                }

                // A click clears the unread count and hides the dot at once. Only native
                // conversations open ChatActivity, with type and identifier as extras; the request
                // code lets onActivityResult rebuild the list afterwards.
                holder.msgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imConversation.clearUnreadNum(); /**清除未读消息*/
                        holder.promptView.setVisibility(View.GONE);
                        if (imConversation.isNative()) {
                            Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
                            intent.putExtra("CHAT_TYPE", imConversation.getType());
                            intent.putExtra("CHAT_IDENTITY", imConversation.getIdentify());
                            startActivityForResult(intent, ChatActivity.CHAT_MSG_CHANGE_KEY);
                        } else {
                            showToastShortTime("此对话暂不支持!");
                        }
                    }
                });
            }
        }

        /**
         * One more than the conversation count for the system row, so the count is 1 when
         * conversations is null or empty.
         */
        @Override
        public int getItemCount() {
            int count = 1;
            if(conversations != null) count += conversations.size();
            return count;
        }
    }

    /**
     * 消息holder
     */
    private class MessageHolder extends RecyclerView.ViewHolder {
        private RelativeLayout msgLayout;
        private ImageView avatarIv;
        private TextView timeTv;
        private TextView chatNameTv;
        private TextView contentTv;
        private View promptView;

        /**
         * Looks up each row's views once. avatarIv is set to center-crop in code, whatever scale
         * type the layout gives it.
         */
        public MessageHolder(@NonNull View itemView) {
            super(itemView);
            msgLayout = itemView.findViewById(R.id.layout_msg);
            avatarIv = itemView.findViewById(R.id.iv_avatar);
            timeTv = itemView.findViewById(R.id.tv_time);
            chatNameTv = itemView.findViewById(R.id.tv_chat_name);
            contentTv = itemView.findViewById(R.id.tv_content);
            promptView = itemView.findViewById(R.id.view_prompt);
            avatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}

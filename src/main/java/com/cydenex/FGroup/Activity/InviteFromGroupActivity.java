/*
 * Lists the current user's friends so that each can be invited into the group whose id arrives
 * under INVITE_FROM_GROUP_KEY. A row's invite label records that friend in inviteUserId and opens
 * InputActivity for a message. When it returns with RESULT_OK, onActivityResult sends the invite
 * for groupId and that friend and reports the result in a toast. Tapping a friend's avatar opens
 * their profile in UserActivity.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.View.PreventClickListener;

import java.util.List;

public class InviteFromGroupActivity extends FGBaseActivity {

    public static final String INVITE_FROM_GROUP_KEY = "INVITE_FROM_GROUP";

    private List<UserBean> friends;

    private RecyclerView recyclerView;

    /**
     * Holds 0 when the intent had no group id, in which case afterUI closes the screen before any
     * list is shown.
     */
    private Long groupId;

    /**
     * Friend picked by the last invite tap. onActivityResult reads it once the message comes back,
     * so it must be set before InputActivity starts.
     */
    private Long inviteUserId;

    @Override
    protected void prepareUI() {
        NavigationItem backItem = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.nav_back), 0, 20).setText("圈子信息", 0).build();
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(backItem).setText("邀请好友入圈").setBackground(R.color.colorBlueTheme);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(this.getResources().getColor(R.color.white, this.getTheme()));
        }else{
            builder.setTextColor(this.getResources().getColor(R.color.white));
        }

        SmartRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
        // The list layout supports pull-to-refresh, but this list is built once from UserManager's
        // friends, so refresh is switched off.
        refreshLayout.setEnableRefresh(false);

        recyclerView = findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void afterUI() {
        groupId = getIntent().getLongExtra(INVITE_FROM_GROUP_KEY, 0L);
        if (groupId == 0L) {
            finish();
            return;
        }

        // Taken once from UserManager; the adapter reads this field on each count and bind, and a
        // null value shows an empty list.
        friends = UserManager.sharedInfo().getFriends();

        InviteAdapter inviteAdapter = new InviteAdapter();
        recyclerView.setAdapter(inviteAdapter);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == InputActivity.INPUT_BACK){
            // Returns early when no result intent came back; a missing message is then sent as an
            // empty string.
            if (data == null) {
                return;
            }
            String msg = data.getStringExtra(InputActivity.INPUT_RESULT_KEY);
            msg = msg == null ? "" : msg;
            FGRequest.inviteGroup(groupId, UserManager.sharedInfo().getToken(), msg, inviteUserId, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("邀请失败!");
                }

                @Override
                public void netSuccess(String response) {
                    ResponseBean bean = ResponseBean.responseForString(response);
                    // 200 is the success code; any other code appends the server's description to
                    // the failure toast.
                    if (bean.getRetCode() == 200){
                        showToastShortTime("邀请成功!");
                    }else{
                        showToastShortTime("邀请失败," + bean.getRetDesc());
                    }
                }
            });
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.layout_base_list;
    }

    private class InviteHolder extends RecyclerView.ViewHolder{

        private ImageView avatarIv;
        private TextView inviteTv;
        private TextView nickTv;

        InviteHolder(View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.img_photo);
            inviteTv = itemView.findViewById(R.id.text_invite);
            nickTv = itemView.findViewById(R.id.text_name);
        }
    }

    private class InviteAdapter extends RecyclerView.Adapter<InviteHolder>{

        @Override
        public int getItemCount() {
            return friends == null ? 0 : friends.size();
        }

        @NonNull
        @Override
        public InviteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row is not attached here; the RecyclerView adds it
            // itself.
            View view = View.inflate(InviteFromGroupActivity.this, R.layout.item_invite, null);
            return new InviteHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull InviteHolder holder, final int position) {
            // Captured as final so the click handlers below act on the friend bound at this time,
            // not on whatever the position later holds.
            final UserBean friend = friends.get(position);
            if (friend.getUserphoto() != null){
                GlideUtil.loadImage(friend.getUserphoto(), 50, holder.avatarIv, true);
            } else {
                holder.avatarIv.setTag(null);
                holder.avatarIv.setImageDrawable(null);
            }
            // Starts InputActivity under INPUT_BACK, which onActivityResult checks before sending
            // the invite.
            holder.inviteTv.setOnClickListener(new PreventClickListener() {
                @Override
                protected void onPreventClick(View v) {
                    inviteUserId = friend.getUserid();
                    Intent intent = new Intent(InviteFromGroupActivity.this, InputActivity.class);
                    intent.putExtra(InputActivity.INPUT_HINT_KEY, "填写邀请的话～");
                    startActivityForResult(intent, InputActivity.INPUT_BACK);
                }
            });

            holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InviteFromGroupActivity.this, UserActivity.class);
                    intent.putExtra("USER_ID", friend.getUserid());
                    startActivity(intent);
                }
            });
            holder.nickTv.setText(friend.getUsernickname());
        }
    }
}

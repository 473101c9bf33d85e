/*
 * Shows stored activity messages in a one-column list. afterUI takes the list of JSON strings from
 * StageMsgManager and refreshes the adapter. Each row parses its string to pick a prompt from the
 * type field and load the userphoto avatar, and a tap opens StageContentActivity for the stageid.
 * Pull-to-refresh is turned off, so the list is read only once, when the screen is built.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.cydenex.FGroup.Manager.StageMsgManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.GlideUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StageMsgActivity extends FGBaseActivity {

    /**
     * Null until afterUI assigns it. getItemCount returns 0 until then, so an early layout pass
     * binds nothing.
     */
    private List<String> messages;
    private StageMsgAdapter stageMsgAdapter;

    protected int bindLayoutId() {
        return R.layout.layout_base_list;
    }

    protected void prepareUI() {

        NavigationItem navigationItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();
        NavigationBar.Builder(this)
                .addLeftItem(navigationItem)
                .setText("动态消息")
                .setBackground(R.color.colorBlueTheme);

        stageMsgAdapter = new StageMsgAdapter();
        RecyclerView listView = findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(StageMsgActivity.this));
        listView.setAdapter(stageMsgAdapter);

        SmartRefreshLayout refreshLayout = findViewById(R.id.layout_refresh);
        // The shared list layout includes a SmartRefreshLayout. Refresh is disabled because
        // nothing on this screen reloads the messages.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    protected void afterUI() {
        // The adapter was attached in prepareUI with no data, so notifyDataSetChanged is needed
        // for the rows to appear.
        messages = StageMsgManager.getMessages();
        stageMsgAdapter.notifyDataSetChanged();
    }

    private class StageMsgAdapter extends RecyclerView.Adapter<StageMsgHolder> {

        @Override
        public StageMsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(StageMsgActivity.this, R.layout.item_stage_msg, null);
            return new StageMsgHolder(view);
        }

        @Override
        public void onBindViewHolder(StageMsgHolder holder, int position) {
            try {
                // Each entry must parse as a JSON object with type and userphoto. If either is
                // missing, getString throws and the catch below blanks the row.
                JSONObject data = new JSONObject(messages.get(position));
                String type = data.getString("type");
                String avatar = data.getString("userphoto");

                // Only four types map to a prompt: friendaccept, groupaccept, comment and like.
                // Any other type leaves the text empty but still loads the avatar and sets the
                // click handler.
                String msg = "";
                if (type.equals("friendaccept")) {
                    msg = "您的好友请求已通过~";
                } else if (type.equals("groupaccept")) {
                    msg = "您的加圈请求已通过~";
                } else if (type.equals("comment")) {
                    msg = "您有圈圈被别人评论啦~";
                } else if (type.equals("like")) {
                    msg = "您有圈圈被别人点赞啦~";
                }
                if(avatar != null){
                    GlideUtil.loadImage(avatar,50,holder.imageView,true);
                }
                holder.msgTv.setText(msg);
                holder.wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // stageid is read on tap, not at bind time, so a message without it
                            // still shows; an id of 0 opens nothing.
                            long stageId = data.getLong("stageid");
                            if (stageId != 0) {
                                Intent contentIntent = new Intent(StageMsgActivity.this, StageContentActivity.class);
                                contentIntent.putExtra("STAGE_ID", stageId);
                                startActivity(contentIntent);
                            }
                        } catch (JSONException e) {
                            // message without a stage id: the click does nothing
                        }
                    }
                });
            } catch (JSONException e) {
                // Holders are recycled, so text, avatar and listener are reset here. Otherwise the
                // row would show a previous item's text, avatar and click target. A null tag
                // drops a load still on its way.
                e.printStackTrace();
                holder.msgTv.setText("");
                holder.imageView.setTag(null);
                holder.imageView.setImageDrawable(null);
                holder.wrapper.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return messages == null ? 0 : messages.size();
        }
    }

    /**
     * Looks up the wrapper, avatar and prompt views of item_stage_msg once per row view, so
     * binding does not repeat the lookups.
     */
    private class StageMsgHolder extends RecyclerView.ViewHolder {

        private LinearLayout wrapper;
        private ImageView imageView;
        private TextView msgTv;

        StageMsgHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.layout_wrapper);
            imageView = itemView.findViewById(R.id.iv_avatar);
            msgTv = itemView.findViewById(R.id.tv_prompt);
        }
    }
}

/*
 * Lists the current user's groups so that another user, identified by the USER_ID intent extra,
 * can be invited into one of them with a short message. Each row responds to two taps: the row
 * opens the group's info screen, and the invite label opens InputActivity for the message; both
 * first record the tapped group's id in storyId. When InputActivity returns, onActivityResult
 * sends the invite for that recorded group and shows the outcome as a toast. A missing user id
 * shows an error toast and closes the screen shortly after.
 */
package com.cydenex.FGroup.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InviteFromFriendActivity extends FGBaseActivity {

    private ListView listInvite;

    /**
     * Id of the user being invited, read in afterUI and passed to inviteGroup along with the
     * chosen group id.
     */
    private Long userId = null;

    /**
     * Group chosen by the last row tap. It is shared between the row click handlers and
     * onActivityResult, so the invite goes to whichever group's invite label was tapped before
     * InputActivity opened.
     */
    private Long storyId = null;

    @Override
    protected void prepareUI() {

        NavigationItem backItem = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.nav_back), 0, 20).setText("返回", 0).build();
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(backItem).setText("圈邀请").setBackground(R.color.colorBlueTheme);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(this.getResources().getColor(R.color.white, this.getTheme()));
        }else{
            builder.setTextColor(this.getResources().getColor(R.color.white));
        }

        listInvite = findViewById(R.id.list_invite);
    }

    @Override
    protected void afterUI() {
        // getLongExtra yields 0 when USER_ID is absent, so 0 is treated as no user given.
        userId = getIntent().getLongExtra("USER_ID", 0);
        if (userId == 0){
            showToastShortTime("数据异常!");
            // Finishing is delayed by 300 ms. The timer task runs off the main thread, so finish
            // is posted back with runOnUiThread, and the task cancels itself after that single
            // run.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    this.cancel();
                }
            };
            timer.schedule(task, 300);
            return;
        }
        // Rows come from the groups list held by UserManager; a null list shows no rows.
        InviteAdapter adapter = new InviteAdapter(this, UserManager.sharedInfo().getGroups());
        listInvite.setAdapter(adapter);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_invite;
    }


    private void willPreview(){
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra("STORY_ID", storyId);
        startActivity(intent);
    }

    private void willInviteGroup(){
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra(InputActivity.INPUT_HINT_KEY, "填写邀请的话～");
        // The reply comes back through onActivityResult under the INPUT_BACK request code.
        startActivityForResult(intent, InputActivity.INPUT_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a Done tap in InputActivity yields RESULT_OK; Back leaves the result canceled and
        // nothing is sent.
        if (resultCode == RESULT_OK && requestCode == InputActivity.INPUT_BACK){
            String msg = data.getStringExtra(InputActivity.INPUT_RESULT_KEY);
            FGRequest.inviteGroup(storyId, UserManager.sharedInfo().getToken(), msg, userId, new FGRequest.RequestBack() {
                @Override
                public void netFailed() {
                    showToastShortTime("发送失败，请检查网络");
                }

                @Override
                public void netSuccess(String response) {
                    ResponseBean bean = ResponseBean.responseForString(response);
                    // A retCode of 200 counts as success; any other code shows the server's
                    // description as the toast.
                    if (bean.getRetCode() == 200){
                        showToastShortTime("发送成功");
                    }else{
                        showToastShortTime(bean.getRetDesc());
                    }
                }
            });
        }
    }

    /**
     * Caches a row's child views in the row's tag so that reused rows skip the findViewById
     * lookups.
     */
    private class Holder{
        ImageView imgPhoto;
        TextView textName;
        TextView textInvite;
        RelativeLayout layoutInvite;
    }

    private class InviteAdapter extends BaseAdapter{

        private List<GroupBean> list;

        private Context context;

        InviteAdapter(Context context, List<GroupBean> list){
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A null convertView means no row is being reused, so one is inflated and its holder
            // attached; otherwise the stored holder is reused.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_invite, null);
                holder = new Holder();
                holder.imgPhoto = convertView.findViewById(R.id.img_photo);
                holder.textName = convertView.findViewById(R.id.text_name);
                holder.textInvite = convertView.findViewById(R.id.text_invite);
                holder.layoutInvite = convertView.findViewById(R.id.layout_invite);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            // The default avatar shows while the image loads and if loading fails; the ALL
            // strategy caches both the source image and the transformed one on disk.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // The group's image path is appended to a fixed host prefix to form the load address.
            Glide.with(context).load("http://image-host.example/" + list.get(position).getStoryimg()).apply(options).into(holder.imgPhoto);

            holder.textName.setText(list.get(position).getStoryname());
            // Listeners are set on every bind, not only on inflate, because a reused row may now
            // show a different position.
            holder.textInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storyId = list.get(position).getStoryid();
                    willInviteGroup();
                }
            });
            holder.layoutInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    storyId = list.get(position).getStoryid();
                    willPreview();
                }
            });
            return convertView;
        }
    }

}

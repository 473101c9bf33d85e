/*
 * Lets the user view, delete and add interest tags. The top flow layout lists the tags held in
 * UserManager's cached user info, and tapping one deletes it on the server. The list below shows
 * parent groups loaded with FGRequest.Tags, each with chips for its sub tags. Picked chips collect
 * in selectedTags, which the save button sends through userTags. After a delete or an upload
 * succeeds, the user info is fetched again and the top flow is redrawn from it. The back key can
 * also open GuideActivity, depending on an intent extra.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.TagBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends FGBaseActivity {

    private TagFlowLayout layoutTag;
    private RecyclerView rvTag;
    /**
     * Parent groups from the server. The field stays null until tags() succeeds, and the adapter
     * is only attached after it is assigned.
     */
    private List<TagBean.TagShowBean> tags;
    /**
     * Shared by the chip callbacks and the save button, and only assigned here, so it is never
     * null. It holds the same TagShowBean instances found in tags, which contains and remove match
     * against.
     */
    private List<TagBean.TagShowBean> selectedTags = new ArrayList<TagBean.TagShowBean>();

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_tag;
    }

    @Override
    protected void prepareUI() {

        TextView tvSave = findViewById(R.id.tv_save);
        layoutTag = findViewById(R.id.layout_tag);
        View viewLine = findViewById(R.id.view_line);
        final TextView tvParent = findViewById(R.id.tv_parent);
        // Captured by the save listener, so the branch taken there depends on this list reference,
        // read once when the screen was built.
        final List<TagBean> myTags = UserManager.sharedInfo().getMyInfo().getTags();
        // With existing tags the screen is in edit mode and shows them on top. Without any, it is
        // a first-time pick: the top header and divider are hidden and the button gets the enter
        // label.
        if (myTags != null && myTags.size() > 0) {
            myTag();
            tvSave.setText("保 存");
        }else {
            tvSave.setText("进 入 友 友 圈 2 . 0");
            viewLine.setVisibility(View.GONE);
            tvParent.setVisibility(View.GONE);
        }

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty selection sends nothing and only shows a toast asking for at least one
                // tag.
                if (selectedTags != null && !selectedTags.isEmpty()) {
                    // Each pick becomes one object with the user's id. For example, user 7 picking
                    // tags 3 and 5 sends [{"userid":7,"tagid":3},{"userid":7,"tagid":5}].
                    JsonArray array = new JsonArray();
                    for (int i = 0; i < selectedTags.size(); i++) {
                        JsonObject object = new JsonObject();
                        object.addProperty("userid", UserManager.sharedInfo().getMyInfo().getUserid());
                        object.addProperty("tagid", selectedTags.get(i).getTagid());
                        array.add(object);
                    }

                    // Both branches upload the same JSON. Only the first-time branch closes the
                    // screen, right after starting the request and without waiting for its result.
                    if (myTags != null && myTags.size() > 0) {
                        userTags(new Gson().toJson(array));
                    }else {
                        userTags(new Gson().toJson(array));
                        finish();
                    }

                } else {
                    showToastShortTime("请选择至少一个标签");
                }
            }
        });

        // Only looked up here; it gets its layout manager and adapter once tags() has data.
        rvTag = findViewById(R.id.rv_tag);
    }

    @Override
    protected void afterUI() {
        // The catalog request starts after prepareUI has found rvTag, which the success callback
        // uses.
        tags();
    }

    /**
     * Rebuilds the top flow from the cached user info on each call, so it shows the list as it was
     * after the latest refetch. The caller at startup only calls it when that list is non-empty.
     */
    private void myTag() {

        final List<TagBean> myTags = UserManager.sharedInfo().getMyInfo().getTags();
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < myTags.size(); i++) {
            strings.add(myTags.get(i).getTagname());
        }
        // The chip array keeps the order of myTags, so a click position maps straight back to
        // myTags.get(position).
        layoutTag.setAdapter(new TagAdapter<String>(strings.toArray(new String[strings.size()])) {
            @Nullable
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = View.inflate(TagActivity.this, R.layout.layout_tag, null);
                TextView textView = view.findViewById(R.id.tv_tag);
                textView.setText(s);
                return view;
            }
        });

        layoutTag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // A tap deletes the tag at once, with no confirmation. The flow is only redrawn
                // once the server and the refetch both succeed.
                deleteUserTag(myTags.get(position).getTagid());
                return false;
            }
        });
    }

    private void tags() {

        FGRequest.Tags(new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取标签失败，请检查网络");
            }

            @Override
            public void netSuccess(String responseString) {

                // Code 200 counts as success. Any other code shows the server's description
                // instead.
                ResponseBean responseBean = ResponseBean.responseForString(responseString);
                if (responseBean.getRetCode() == 200) {
                    // Assigned before the adapter is created, so getItemCount and onBindViewHolder
                    // can read it. View work is posted to the UI thread because this callback may
                    // run elsewhere.
                    tags = ResponseBean.objectArrayInstance(responseBean.getData(), TagBean.TagShowBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rvTag.setLayoutManager(new LinearLayoutManager(TagActivity.this));
                            rvTag.setAdapter(new TagsAdapter());
                        }
                    });

                } else {
                    showToastShortTime(responseBean.getRetDesc());
                }


            }
        });
    }

    /**
     * The parameter shadows the tags field; here it is the JSON array string built by the save
     * button.
     */
    private void userTags(String tags) {

        FGRequest.UserTags(UserManager.sharedInfo().getToken(), tags, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("上传标签失败，请检查网络");
            }

            @Override
            public void netSuccess(String responseString) {
                ResponseBean responseBean = ResponseBean.responseForString(responseString);
                if (responseBean.getRetCode() == 200) {

                    showToastShortTime(responseBean.getRetDesc());
                    // On success the user info is fetched again, with 3 passed to the retry
                    // helper. The top flow is then redrawn and the page scrolled to the top to
                    // show it. The isSucceed flag is not checked, and a failed refetch leaves the
                    // top flow as it was.
                    UserManager.retryToGetUserInfo(3, new UserManager.UserInfoCompletion() {
                        @Override
                        public void operationSucceed(boolean isSucceed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myTag();
                                    NestedScrollView scrollView = findViewById(R.id.layout_scroll);
                                    scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                                }
                            });

                        }

                        @Override
                        public void operationFailed() {

                        }
                    });
                } else {
                    showToastShortTime(responseBean.getRetDesc());
                }
            }
        });

    }

    private void deleteUserTag(Integer tagId) {

        FGRequest.deleteUserTag(UserManager.sharedInfo().getToken(), tagId, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("删除标签失败，请检查网络");
            }

            @Override
            public void netSuccess(String responseString) {

                ResponseBean responseBean = ResponseBean.responseForString(responseString);
                // Unlike userTags, the server's description is shown whatever the result code.
                showToastShortTime(responseBean.getRetDesc());

                if (responseBean.getRetCode() == 200) {

                    // Only the top flow is refreshed. Picks in the lower list and selectedTags are
                    // left as they are.
                    UserManager.retryToGetUserInfo(3, new UserManager.UserInfoCompletion() {
                        @Override
                        public void operationSucceed(boolean isSucceed) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    myTag();
                                }
                            });
                        }

                        @Override
                        public void operationFailed() {

                        }
                    });
                }
            }
        });
    }

    /**
     * One row per parent group. Each row holds its own TagFlowLayout of sub tag chips, bound to
     * the shared selectedTags.
     */
    private class TagsAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = View.inflate(TagActivity.this, R.layout.adapter_tag, null);

            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            TagViewHolder tagHolder = (TagViewHolder) holder;
            // The parent name is set before the sub tag check, but it stays hidden when the group
            // has no sub tags.
            tagHolder.tvParent.setText(tags.get(position).getParentTag().getTagname());

            // Holders are reused, so both branches set all three views' visibility explicitly.
            // Otherwise a recycled row could keep the state of another group.
            if (tags.get(position).getSubTags().size() > 0) {
                tagHolder.layoutTag.setVisibility(View.VISIBLE);
                tagHolder.tvParent.setVisibility(View.VISIBLE);
                tagHolder.viewLine.setVisibility(View.VISIBLE);
                List<String> strings = new ArrayList<String>();
                for (int i = 0; i < tags.get(position).getSubTags().size(); i++) {
                    strings.add(tags.get(position).getSubTags().get(i).getTagname());
                }
                // A new chip adapter is made on every bind, and setSelected restores the checked
                // state from selectedTags. Inside getView the name position means the chip index;
                // in the other overrides it means the outer row.
                tagHolder.layoutTag.setAdapter(new TagAdapter<String>(strings.toArray(new String[strings.size()])) {
                    @Nullable
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        View view = View.inflate(TagActivity.this, R.layout.layout_tags, null);
                        TextView textView = view.findViewById(R.id.tv_tag);
                        textView.setText(s);
                        return view;
                    }

                    @Override
                    public boolean setSelected(int subPosition, String s) {
                        // A rebound row shows the picks it already has.
                        return selectedTags.contains(tags.get(position).getSubTags().get(subPosition));
                    }

                    @Override
                    public void onSelected(int subPosition, View view) {
                        super.onSelected(subPosition, view);
                        // The parent row position and the chip's subPosition pick the sub tag. The
                        // same instance from tags is added here, once, and removed in unSelected.
                        TagBean.TagShowBean tagShowBean = tags.get(position).getSubTags().get(subPosition);
                        if (!selectedTags.contains(tagShowBean))
                            selectedTags.add(tagShowBean);

                    }

                    @Override
                    public void unSelected(int subPosition, View view) {
                        super.unSelected(subPosition, view);
                        // Removes by object match. A chip that was never added leaves the list
                        // unchanged.
                        TagBean.TagShowBean tagShowBean = tags.get(position).getSubTags().get(subPosition);
                        selectedTags.remove(tagShowBean);
                    }
                });

            }else {
                tagHolder.layoutTag.setVisibility(View.GONE);
                tagHolder.tvParent.setVisibility(View.GONE);
                tagHolder.viewLine.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {

            // Only reached after tags() has assigned the list, since this adapter is created
            // there.
            return tags.size();
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            private TextView tvParent;
            private TagFlowLayout layoutTag;
            private View viewLine;

            TagViewHolder(View itemView) {
                super(itemView);

                tvParent = itemView.findViewById(R.id.tv_parent);
                layoutTag = itemView.findViewById(R.id.layout_tag);
                viewLine = itemView.findViewById(R.id.view_line);
            }
        }
    }

    /**
     * Back closes this screen. When the intent extra "1" is 1, it also opens GuideActivity; a
     * missing extra reads as 0. Returning true keeps the default back handling from running as
     * well.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            int isTab = getIntent().getIntExtra("1", 0);
            if (isTab == 1) {
                startActivity(new Intent(TagActivity.this, GuideActivity.class));
            }
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

/*
 * Shows one stage post with its comments and likes in a single list. It lets the user comment,
 * reply, delete their own comments, and delete or report the post from a bottom sheet. The post
 * arrives either as a serialized bean in the intent or, when only its id is given, is fetched from
 * the server before initData builds the adapter; every list request and comment action relies on
 * that post and adapter existing. Pull-to-refresh and load-more ask the adapter which tab is
 * showing and route to getCommentList, paged by the last comment id, or getLikeList, paged by the
 * count already shown. Server replies arrive in callbacks, and adapter changes are posted back to
 * the UI thread; each list path ends by finishing both the refresh and load-more states.
 */
package com.cydenex.FGroup.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cydenex.FGroup.Adapter.StageContentAdapter;
import com.cydenex.FGroup.Bean.CommentBean;
import com.cydenex.FGroup.Bean.LikeBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is also the click listener for the bottom sheet's delete, delete-all and report
 * rows, so onClick dispatches on the tapped view's id.
 */
public class StageContentActivity extends FGBaseActivity implements View.OnClickListener {

    public static final String STAGE_CONTENT_KEY = "STAGE_CONTENT"; //父界面传递的动态内容数据的key
    public static final String STAGE_MANAGE_KEY = "STAGE_MANAGE";  //父界面传递的用户管理权限
    public static final String STAGE_STATUS_KEY = "STAGE_STATUS";  //父界面传递的动态是否被圈管理员删除
    public static final String STAGE_ID = "STAGE_ID";              //直接传递动态id; 用作消息处理[加载动态内容]
    public static final String STORY_ID = "STORY_ID";              //传递圈子id
    public static final int STAGE_RESULT_TAG = 198;

    /**
     * 传递的动态内容
     */
    private StageBean content;

    /**
     * 评论/点赞布局
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created only in initData, after the post is known; until then the refresh and load-more
     * listeners treat null as nothing loaded, and the posted-comment callback skips the list
     * update.
     */
    private StageContentAdapter stageContentAdapter;
    private boolean refreshState = false;
    private boolean loadState = false;

    /**
     * 评论编辑View布局
     */
    private EditText commentEt;           //评论文本内容输入框
    private CommentBean replyComment;     //回复的评论bean
    private boolean isActiveComment;      //是否为主动评论 -- true: 发表的评论为评论动态; false: 发表的评论为回复评论
    @Override
    protected int bindLayoutId() {
        return R.layout.activity_stage_content;
    }

    @Override
    protected void prepareUI() {
        // The back item closes the screen without setting a result, so a caller waiting for a
        // result gets none from this path.
        NavigationItem item_back = NavigationItem.Build(StageContentActivity.this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .build();
        item_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NavigationItem item_more = NavigationItem.Build(StageContentActivity.this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_more), 0, 20)
                .build();
        item_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });

        NavigationBar.Builder builder = NavigationBar.Builder(StageContentActivity.this)
                .addLeftItem(item_back)
                .addRightItem(item_more)
                .setText("动态详情")
                .setBackground(R.color.colorBlueTheme);
        // getColor(int, Theme) exists only from API 23 (M), so older devices fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setTextColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            builder.setTextColor(getResources().getColor(R.color.white));
        }

        refreshLayout = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.rv_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A refresh reloads only the tab the adapter is currently showing. Before initData has run
        // there is no adapter, so the spinner is stopped at once instead of sending a request.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshState = true;
                loadState = false;
                if (stageContentAdapter == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    refreshState = false;
                    loadState = false;
                } else {
                    boolean isComment = stageContentAdapter.getComment();
                    if (isComment) {
                        getCommentList(true, null);
                    } else {
                        // Likes are paged by offset, so a refresh always starts again at offset 0.
                        getLikeList(true, 0);
                    }
                }
            }
        });
        // Load-more pages the visible tab: comments continue after the id of the last comment
        // shown, likes after the number already shown. Each early return stops both spinners so
        // the layout never stays stuck loading.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshState = false;
                loadState = true;
                if (stageContentAdapter == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    refreshState = false;
                    loadState = false;
                } else {
                    boolean isComment = stageContentAdapter.getComment();
                    if (isComment) {
                        // With no comments in the list there is nothing to continue after, so no
                        // request is made.
                        int commentCount = stageContentAdapter.getCommentCount();
                        if (commentCount <= 0) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            refreshState = false;
                            loadState = false;
                            return;
                        }

                        // A lone comment with id 0, or none yet (one just posted here), gives no
                        // usable cursor, so load-more stops here rather than sending one.
                        if (commentCount == 1) {
                            CommentBean commentBean = stageContentAdapter.firstCommentOne();
                            if (commentBean == null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                refreshState = false;
                                loadState = false;
                                return;
                            }
                            Long commentid = commentBean.getCommentid();
                            if (commentid == null || commentid == 0) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                refreshState = false;
                                loadState = false;
                                return;
                            }
                        }

                        // The last comment in the adapter supplies the cursor; a null bean means
                        // the list has no usable tail.
                        CommentBean lastCommentBean = stageContentAdapter.lastCommentOne();
                        if (lastCommentBean == null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            refreshState = false;
                            loadState = false;
                            return;
                        }

                        // If this id is null, as with a comment added locally after posting,
                        // getCommentList stops the spinners without sending a request.
                        Long lastid = lastCommentBean.getCommentid();
                        getCommentList(false, lastid);

                    } else {
                        // Likes have no id cursor: the offset is the number already shown. For
                        // example, with 20 likes loaded the next request asks for the likes
                        // starting at offset 20.
                        int likeCount = stageContentAdapter.getLikeCount();
                        if (likeCount <= 0) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            refreshState = false;
                            loadState = false;
                            return;
                        }
                        getLikeList(false, likeCount);
                    }
                }
            }
        });


        commentEt = findViewById(R.id.et_comment);
        TextView sendTv = findViewById(R.id.tv_send);
        View editView = findViewById(R.id.view_edit);
        // Tapping the edit area focuses the field and opens the keyboard. It switches back to a
        // plain comment on the post only if the mode already was a plain comment or the field is
        // empty, so a half-typed reply keeps its target and hint.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentEt.setFocusable(true);
                commentEt.setFocusableInTouchMode(true);
                commentEt.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                assert inputMethodManager != null;
                inputMethodManager.showSoftInput(commentEt, 0);

                if (isActiveComment || commentEt.getText().length() <= 0) {
                    isActiveComment = true;
                    replyComment = null;
                    commentEt.setHint("评论");
                }
            }
        });

        // Sending goes through willSendComment, which hides the keyboard and checks login and text
        // before any request.
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                willSendComment();
            }
        });

        refreshState = true;
        loadState = false;
    }

    @Override
    protected void afterUI() {
        //如果传递过来的是动态数据, 直接显示即可
        content = (StageBean) getIntent().getSerializableExtra(STAGE_CONTENT_KEY);
        // A serialized bean from the caller lets the screen build its list straight away, without
        // fetching the post first.
        if (content != null) {
            initData();
            return;
        }

        //如果传递的是消息处理携带过来的动态id, 则请求动态的数据信息
        Long stageid = getIntent().getLongExtra(STAGE_ID, 0);
        // getLongExtra gives 0 when STAGE_ID is absent, so with neither extra present the screen
        // stays empty and no adapter is created.
        if (stageid <= 0) {
            return;
        }

        UserBean myUser = UserManager.sharedInfo().getMyInfo();
        // The post is fetched only for a logged-in user with a known id.
        if (myUser == null || myUser.getUserid() == null) {
            return;
        }

        String token = UserManager.sharedInfo().getToken();
        FGRequest.stageContent(token, stageid, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取动态失败，请检查网络");
            }

            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                // A non-200 reply is dropped without a message, leaving content null and no
                // adapter, so refresh, load-more and report all do nothing.
                if (responseBean.getRetCode() != 200) {
                    return;
                }
                content = ResponseBean.objectInstance(responseBean.getData(), StageBean.class);
                // initData creates the adapter and touches the RecyclerView, so it is posted to
                // the UI thread rather than run inside the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        });
    }

    /**
     * Wraps content in a new adapter and wires its callbacks, then requests the first page of
     * comments and the first page of likes together. Both requests read content.getStageid(), so
     * content must already be set.
     */
    private void initData() {
        //动态内容
        stageContentAdapter = new StageContentAdapter(StageContentActivity.this, content,
                new StageContentAdapter.ContentAdapterListener() {
                    @Override
                    public void willPreviewUser(Long userId) {
                        Intent intent = new Intent(StageContentActivity.this, UserActivity.class);
                        intent.putExtra("USER_ID", userId);
                        startActivity(intent);
                    }

                    @Override
                    public void willAtComment(CommentBean comment) {
                        if (comment == null) {
                            return;
                        }

                        //如果是自己发表的评论则删除. 如果不是自己的, 则回复
                        UserBean user = UserManager.sharedInfo().getMyInfo();
                        // The author of a comment is offered deletion when tapping it; anyone
                        // else's comment starts a reply to it.
                        if (comment.getFromuser() != null && user != null && comment.getFromuser().equals(user.getUserid())) {
                            // A comment with status 0 does nothing when its author taps it.
                            // Comments added locally after posting carry status 1, the value the
                            // send path marks as normal.
                            if (comment.getStatus() == 0) {
                                return;
                            }

                            // A comment added locally after posting has no server id until the
                            // list is refreshed, so it cannot be deleted yet.
                            if (comment.getCommentid() == null || comment.getCommentid() <= 0) {
                                showToastShortTime("请刷新后再重试删除!");
                                return;
                            }

                            willDeleteComment(comment);
                            return;
                        }

                        // Starting a reply discards any text typed for an earlier target so it is
                        // not sent to the wrong comment.
                        if (commentEt.getText().length() > 0) {
                            commentEt.setText("");
                        }

                        // From here willSendComment sends to replyComment; the hint shows whose
                        // comment is being answered.
                        isActiveComment = false;
                        replyComment = comment;
                        commentEt.setFocusable(true);
                        commentEt.setFocusableInTouchMode(true);
                        commentEt.requestFocus();
                        commentEt.setHint("回复@" + comment.getFromusername());
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        assert inputMethodManager != null;
                        inputMethodManager.showSoftInput(commentEt, 0);
                    }

                    @Override
                    public void willPreviewPhotos(String[] photosArray, int position) {
                        // Each photo name is joined to the image host prefix to make a full URL. A
                        // null or empty array still opens the preview, with an empty list and the
                        // given position.
                        ArrayList<String> photosList = new ArrayList<>();
                        if (photosArray != null && photosArray.length > 0) {
                            for (String name : photosArray) {
                                String urlPath = "http://images.example/" + name;
                                photosList.add(urlPath);
                            }
                        }
                        Intent intent = new Intent(StageContentActivity.this, ImagePreviewActivity.class);
                        intent.putExtra("ImagePreviewArray", photosList);
                        intent.putExtra("ImagePreviewIndex", position);
                        startActivity(intent);
                    }

                    @Override
                    public void willPreviewVideo(String videoPath) {
                        // The video path is joined to the same host prefix used for photos before
                        // the player is opened.
                        String videoUrl = "http://images.example/" + videoPath;
                        Intent intent = new Intent(StageContentActivity.this, VideoPlayerActivity.class);
                        intent.putExtra("VIDEO_URL", videoUrl);
                        startActivity(intent);
                    }

                    @Override
                    public void willPreviewGroup(Long groupId) {
                        Intent intent = new Intent(StageContentActivity.this, GroupStoryActivity.class);
                        // GroupStoryActivity receives the group id as a String, not a Long;
                        // String.valueOf on a null Long gives the text "null".
                        intent.putExtra("GROUP_ID", String.valueOf(groupId));
                        startActivity(intent);
                    }
                });
        recyclerView.setAdapter(stageContentAdapter);
        // Both tabs load at once, so switching tabs needs no request; each callback stops the
        // refresh layout when it finishes.
        getCommentList(true, null);

        getLikeList(true, 0);
    }

    /**
     * Builds the "more" bottom sheet. Which rows show depends on whether the current user wrote
     * the post, and on the STAGE_STATUS and STAGE_MANAGE extras from the caller, both 0 when
     * absent.
     */
    private void show() {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(StageContentActivity.this);
        View contentView = View.inflate(StageContentActivity.this, R.layout.dialog_content, null);

        UserBean user = UserManager.sharedInfo().getMyInfo();
        int stageStatus = getIntent().getIntExtra(STAGE_STATUS_KEY, 0);
        int manage = getIntent().getIntExtra(STAGE_MANAGE_KEY, 0);  //用户在圈内的管理权限
        // Only the author sees delete-all. Matching uses the post's fromuser against the logged-in
        // user's id, so with no logged-in user or no loaded post the non-author branch is taken.
        if (user != null && content != null && content.getFromuser() != null && content.getFromuser().equals(user.getUserid())) {

            // Worked cases for the author: status 1 with manage 0 hides single delete, leaving
            // delete-all and report; status 1 with manage 1 keeps it; status 0 keeps it for any
            // manage value.
            if (stageStatus == 1 && manage != 1) {
                //被圈管理员删除后, 是不能删除此条动态的
                contentView.findViewById(R.id.view_delete).setVisibility(View.GONE);
                contentView.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            }

            contentView.findViewById(R.id.tv_delete_all).setOnClickListener(StageContentActivity.this);
        } else {
            //非本人动态: 非管理员--只可举报; 管理员--可删除可举报;
            contentView.findViewById(R.id.tv_delete_all).setVisibility(View.GONE);
            contentView.findViewById(R.id.view_delete_all).setVisibility(View.GONE);
            // For someone else's post, manage 0 leaves report as the only row; any non-zero manage
            // value keeps single delete as well.
            if (manage == 0) {
                contentView.findViewById(R.id.view_delete).setVisibility(View.GONE);
                contentView.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            }
        }

        // The listeners are attached even to hidden rows; a GONE view cannot be tapped, so only
        // visible rows ever reach onClick.
        contentView.findViewById(R.id.tv_delete).setOnClickListener(StageContentActivity.this);
        contentView.findViewById(R.id.tv_report).setOnClickListener(StageContentActivity.this);
        sheetDialog.setContentView(contentView);
        sheetDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the three bottom-sheet rows are handled; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.tv_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(StageContentActivity.this);
                builder.setTitle("删除动态");
                builder.setMessage("确认删除此动态?");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // false asks for the post to be removed in the single-delete form; the
                        // flag is passed straight through to the delete request.
                        deleteStage(false);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            }
            case R.id.tv_delete_all: {
                AlertDialog.Builder builder = new AlertDialog.Builder(StageContentActivity.this);
                builder.setTitle("删除动态");
                builder.setMessage("确认删除所有圈中的此动态?");
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // true selects the delete-all form, matching the dialog's wording about
                        // every group.
                        deleteStage(true);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            }
            case R.id.tv_report: {
                // Opened by stage id, the stage may not have loaded yet.
                if (content == null) break;
                String token = UserManager.sharedInfo().getToken();
                // The report sends the post author's id with the type value 2 and null for the
                // other argument. Only a 200 reply shows the server's message; other codes are
                // silent.
                FGRequest.reportStage(token, content.getFromuser(), null, 2, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        showToastShortTime("举报失败,请检查网络");
                    }

                    @Override
                    public void netSuccess(String response) {
                        ResponseBean responseBean = ResponseBean.responseForString(response);
                        if (responseBean.getRetCode() == 200) {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * 删除动态--用户删除/用户在圈内有管理权限
     */
    private void deleteStage(final boolean deleteAll) {
        // getLongExtra returns 0 when STORY_ID is missing. The group the story is shown as coming
        // from is used then.
        Long storyid = getIntent().getLongExtra(STORY_ID, 0);
        // <= 0 also treats any negative id as missing and falls back to the post's own group.
        if (storyid <= 0) {
            storyid = content.getStoryid();
        }
        String token = UserManager.sharedInfo().getToken();
        // deleteAll picks between the single and the all-groups delete, depending on which sheet
        // row confirmed it.
        FGRequest.deleteStage(token, content.getStageid(), deleteAll, storyid, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("删除失败,请检查网络");
            }

            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() != 200) {
                    return;
                }
                showToastShortTime("删除成功!");

                // A TimerTask runs on the timer's own thread, so setResult and finish are posted
                // back to the UI thread. The close waits 500 ms after the toast. The caller
                // receives RESULT_OK with delete=true and the removed bean under
                // STAGE_CONTENT_KEY.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("delete", true);
                                intent.putExtra(STAGE_CONTENT_KEY, content);
                                setResult(StageContentActivity.RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 500);
            }
        });
    }

    /**
     * 获取评论列表
     *
     * @param clear   true 刷新
     * @param lastid  已加载的最后一条评论id; 刷新时为null
     */
    private void getCommentList(final boolean clear, final Long lastid) {
        // Refresh passes a null cursor to get the first page. Load-more without a cursor cannot be
        // sent, so it only stops the spinners.
        if (!clear && lastid == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            refreshState = false;
            loadState = false;
            return;
        }

        // lastid null asks for the newest page; otherwise the server is asked for the comments
        // following that id.
        FGRequest.getCommentList(content.getStageid(), lastid, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取评论失败,请检查网络!");
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                refreshState = false;
                loadState = false;
            }

            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                // Any failure stops both spinners; otherwise the layout would keep showing its
                // loading state.
                if (responseBean.getRetCode() != 200) {
                    showToastLongTime(responseBean.getRetDesc());
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    refreshState = false;
                    loadState = false;
                    return;
                }

                final List<CommentBean> commentBeans = ResponseBean.objectArrayInstance(responseBean.getData(), CommentBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // clear replaces the whole comment list (refresh); otherwise the new page
                        // is appended after the comments already shown.
                        if (clear) {
                            stageContentAdapter.resetCommentList(commentBeans);
                        } else {
                            stageContentAdapter.loadMoreComment(commentBeans);
                        }
                    }
                });
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                refreshState = false;
                loadState = false;
            }
        });
    }

    /**
     * 获取点赞列表
     *
     * @param clear  true - 刷新动作; not.clear - false 加载更多动作
     * @param offset clear - offset固定为0; not.clear - offset为当前已加载出来的数量
     */
    private void getLikeList(final boolean clear, int offset) {
        // Unlike comments, likes need no cursor check: offset 0 starts over, and a positive offset
        // continues from that many already loaded.
        FGRequest.getLikeList(content.getStageid(), offset, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastShortTime("获取评论失败,请检查网络!");
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                refreshState = false;
                loadState = false;
            }

            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() != 200) {
                    showToastLongTime(responseBean.getRetDesc());
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    refreshState = false;
                    loadState = false;
                    return;
                }

                final List<LikeBean> likeBeans = ResponseBean.objectArrayInstance(responseBean.getData(), LikeBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // clear replaces the like list; otherwise the new page is appended after
                        // the likes already shown.
                        if (clear) {
                            stageContentAdapter.resetLikeList(likeBeans);
                        } else {
                            stageContentAdapter.loadMoreLike(likeBeans);
                        }
                    }
                });
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                refreshState = false;
                loadState = false;
            }
        });
    }

    /**
     * 发送评论
     */
    private void willSendComment() {

        // The keyboard is hidden before any check, so it closes even when sending is refused.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        assert manager != null;
        manager.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);  //隐藏软键盘

        // A null token is taken to mean the user is not logged in.
        if (UserManager.sharedInfo().getToken() == null) {
            showToastShortTime("请先登录");
            return;
        }

        String inputText = commentEt.getText().toString();
        // Only a truly empty field is refused; text made only of spaces passes this check and is
        // sent.
        if (inputText == null || inputText.equals("")) {
            showToastShortTime("评论内容不可为空!");
            return;
        }

        // In reply mode with no target, nothing is sent, yet the field is still cleared below.
        if (isActiveComment) {
            sendComment(inputText, null);
        } else {
            if (replyComment != null) {
                sendComment(inputText, replyComment);
            }
        }
        // The field is cleared as soon as the request is issued, without waiting for the reply;
        // the comment or reply mode and its target stay as they were.
        commentEt.setText("");
        commentEt.clearFocus();
    }

    /**
     * Asks for confirmation first; the comment id is read only when the dialog's delete button is
     * pressed.
     */
    private void willDeleteComment(final CommentBean comment) {

        if (comment == null) {
            return;
        }
        // A null token means the user is not logged in, so no dialog is shown.
        if (UserManager.sharedInfo().getToken() == null) {
            showToastShortTime("请先登录!");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(StageContentActivity.this);
        builder.setTitle("删除评论");
        builder.setMessage("确认删除此评论?");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteComment(comment.getCommentid());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 发送评论
     *
     * @param comment      输入框中获得的内容
     * @param replyComment 回复的评论; 为null则评论动态
     */
    private void sendComment(final String comment, final CommentBean replyComment) {
        // The replyComment parameter shadows the field of the same name and is captured, so the
        // callback uses the target chosen at send time even if the field changes before the reply.
        String token = UserManager.sharedInfo().getToken();

        FGRequest.publishComment(token, content.getStageid(), comment, replyComment, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastLongTime("评论发表失败,请重试!");
            }

            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    showToastLongTime("评论发表成功!");

                    // The list entry is built locally from the user's own profile instead of from
                    // the server's reply, so it shows without reloading the comments.
                    UserBean user = UserManager.sharedInfo().getMyInfo();
                    if (user == null) {
                        return;
                    }
                    Long userid = user.getUserid();
                    String usernickname = user.getUsernickname();
                    String userphoto = user.getUserphoto();

                    // No comment id is set on this local copy, which is why it cannot be deleted
                    // or used as a load-more cursor until the list is refreshed.
                    final CommentBean postedComment = new CommentBean();
                    postedComment.setFromuser(userid);
                    postedComment.setFromusername(usernickname);
                    postedComment.setUserphoto(userphoto);
                    postedComment.setStatus(1);  //评论正常/未被管理员删除
                    postedComment.setCommentmsg(comment);
                    // For a reply, the target fields name the author of the comment being
                    // answered.
                    if (replyComment != null) {
                        postedComment.setTouser(replyComment.getFromuser());
                        postedComment.setTousername(replyComment.getFromusername());
                    }
                    // The creation time comes from the device clock in its default time zone,
                    // formatted as yyyy-MM-dd HH:mm:ss.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    postedComment.setCreatetime(simpleDateFormat.format(new Date()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter exists only after initData, so the new comment is added
                            // only once the list has been built.
                            if (stageContentAdapter != null) {
                                stageContentAdapter.addComment(postedComment);
                            }
                        }
                    });
                } else {
                    showToastShortTime(responseBean.getRetDesc());
                }
            }
        });
    }

    /**
     * 删除评论
     */
    private void deleteComment(final Long commentId) {
        // On a 200 reply the adapter removes the comment with this id; any other code shows the
        // server's description instead.
        String token = UserManager.sharedInfo().getToken();
        FGRequest.deleteComment(token, commentId, new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                showToastLongTime("评论删除失败,请重试!");
            }

            @Override
            public void netSuccess(String response) {
                ResponseBean responseBean = ResponseBean.responseForString(response);
                if (responseBean.getRetCode() == 200) {
                    showToastLongTime("评论删除成功!");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stageContentAdapter != null) {
                                stageContentAdapter.deleteComment(commentId);
                            }
                        }
                    });
                } else {
                    showToastShortTime(responseBean.getRetDesc());
                }
            }
        });
    }
}

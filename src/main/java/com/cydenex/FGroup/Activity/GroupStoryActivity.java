/*
 * Shows a group's story stages as a list with pull-to-refresh and load-more paging. prepareUI
 * takes the group either from a serialized extra or by fetching it by id. It then calls preview,
 * which builds the navigation bar, uses the user's relation level to decide whether publishing and
 * chat are offered, and creates the StageManager that drives the RecyclerView. requestGroupStory
 * fetches one page, either as a full refresh or as the page after the last loaded stage's id.
 * Results from the stage detail and publish screens update one stage in place or trigger a full
 * refresh.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.imsdk.TIMConversationType;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.StageBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.StageManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GroupStoryActivity extends FGBaseActivity
{
	/**
	 * Carries the group id as a decimal string; when present it takes precedence over GROUP_KEY
	 * and the group is fetched from the server.
	 */
	public static final String GROUP_ID = "GROUP_ID";
	/**
	 * Carries a serialized GroupBean, used only when no GROUP_ID extra is given.
	 */
	public static final String GROUP_KEY = "GROUP";
	
	private SmartRefreshLayout refreshLayout;
	/**
	 * Stays null when preview finds the group info missing, so the load-more listener checks it
	 * before use.
	 */
	private StageManager stageManager;
	
	/**
	 * Set either from the intent or from the fetch response, and read later by every click handler
	 * and request.
	 */
	private GroupBean group ;
	
	@Override
	protected int bindLayoutId()
	{
		return R.layout.layout_base_list;
	}

	@Override
	protected void prepareUI()
	{
		String groupIdString = getIntent().getStringExtra(GROUP_ID);
		// Without an id the bean is used as given, and the UI is built at once on the calling
		// thread.
		if (groupIdString == null)
		{
			group = (GroupBean)getIntent().getSerializableExtra(GROUP_KEY);
			preview();
		}
		else
		{
			// Long.valueOf throws NumberFormatException if the extra is not a number.
			FGRequest.getGroupById(Long.valueOf(groupIdString), new FGRequest.RequestBack(){
				@Override
				public void netFailed()
				{
					showToastShortTime("获取圈信息失败，请检查网络");
				}
				@Override
				public void netSuccess(String data)
				{
					ResponseBean res = ResponseBean.responseForString(data);
					if (res.getRetCode() == 200)
					{
						group = ResponseBean.objectInstance(res.getData(),GroupBean.class);
						// preview creates listeners and touches views, so it is posted to the UI
						// thread rather than run inside the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								preview();
							}
						});
						
					}
					else
					{
						// On a non-200 code preview is never called, so the list and navigation
						// bar are not set up.
						showToastShortTime(res.getRetDesc());
					}
				}
			});
		}
	}
	
	private void preview()
	{
		String title = "";
		
		// The title stays empty when the group or its name is missing.
		if (group != null && group.getStoryname() != null)
		{
			title = group.getStoryname() ;
		}
		NavigationItem back = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.nav_back),0,20).setText("返回",0).build();
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		NavigationItem people = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.group_member),0,20).build();
		people.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (group != null)
				{
					Intent intent = new Intent(GroupStoryActivity.this,GroupInfoActivity.class);
					intent.putExtra("STORY_ID",group.getStoryid());
					startActivity(intent);
				}
			}
		});
		// The people item is added only after the optional chat item, so chat comes first among
		// the right items.
		NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(back).setText(title).setBackground(R.color.colorBlueTheme);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			builder.setTextColor(getResources().getColor(R.color.white,getTheme()));
		}
		else
		{
			builder.setTextColor(getResources().getColor(R.color.white));
		}
		
		// Relation level decides the publish button, the group chat entry and the store type
		int storeType = 0;
		// Example: relation level 3 shows the publish button and the chat item with store type 0.
		// Level 4 or higher also switches to store type 1. A user with no matching group gets
		// neither and keeps type 0.
		if (group != null)
		{
			GroupBean myGroup = UserManager.group4GroupNo(group.getStoryid());
			if (myGroup != null)
			{
				if (myGroup.getRelationlevel() > 2 )
				{
					findViewById(R.id.img_publish).setVisibility(View.VISIBLE);
					NavigationItem im = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.nav_im),UnitChanger.dp2px(10.0F),20).build();
					im.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							if (group != null){
								Intent intent = new Intent(GroupStoryActivity.this,ChatActivity.class);
								intent.putExtra("CHAT_TYPE", TIMConversationType.Group);
								intent.putExtra("CHAT_IDENTITY",String.valueOf(group.getStoryid()));
								startActivityForResult(intent, ChatActivity.CHAT_MSG_CHANGE_KEY);
							}
						}
					});
					builder.addRightItem(im);
				}
				if (myGroup.getRelationlevel() >= 4)
				{
					storeType = 1;
				}
				else
				{
					storeType = 0;
				}
			}
		}
		
		builder.addRightItem(people);
		

		RecyclerView rvList = findViewById(R.id.rv_list);
		rvList.setLayoutManager(new LinearLayoutManager(this));
		
		refreshLayout = findViewById(R.id.layout_refresh);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout)
			{
				requestGroupStory(true,null);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout)
			{
				if (stageManager != null && stageManager.lastOne() != null)
				{
					requestGroupStory(false,stageManager.lastOne().getStageid());
				}
			}
		});
		
		// A missing or non-positive id shows a toast and finishes after 500 ms, which gives the
		// toast time to appear. The Timer thread has to hop back to the UI thread for finish, and
		// the early return leaves stageManager null.
		if (group == null || group.getStoryid() == null || group.getStoryid() <= 0)
		{
			showToastShortTime("圈子信息缺失!");
			Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run()
				{
					runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							finish();
						}
					});
				}
			},500);
			return;
		}
		stageManager = new StageManager(this,rvList,0,storeType,group.getStoryid());
		requestGroupStory(true,null);
	}
	
	/**
	 * ref true reloads from the start with a null stageId; ref false loads the page that follows
	 * stageId.
	 */
	private void requestGroupStory(final boolean ref ,Long stageId)
	{
		if (group == null || group.getStoryid() == null)
		{
			// Both indicators are finished because either a refresh or a load-more may have
			// started this call.
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadMore();
			return;
		}
		// Loading more needs the id of the last loaded stage
		if (!ref && ( stageId == null || stageId == 0))
		{
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadMore();
			return;
		}
		// On refresh the null stageId is passed straight through to the request.
		FGRequest.groupStory(UserManager.sharedInfo().getToken(), group.getStoryid(), stageId,new FGRequest.RequestBack(){
			@Override
			public void netFailed()
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
						showToastShortTime("获取故事失败,请检查网络");
					}
				});
			}
			@Override
			public void netSuccess(final String data)
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// The response is parsed on the UI thread together with the list update.
						ResponseBean res = ResponseBean.responseForString(data);
						if (res.getRetCode() == 200)
						{
							ArrayList<StageBean> stories = ResponseBean.objectArrayInstance(res.getData(),StageBean.class);
							// Only the indicator matching the request type is finished on success.
							if (ref)
							{
								stageManager.refresh(stories);
								refreshLayout.finishRefresh();
							}
							else
							{
								stageManager.loadMore(stories);
								refreshLayout.finishLoadMore();
							}
						}
						else
						{
							refreshLayout.finishRefresh();
							refreshLayout.finishLoadMore();
							showToastShortTime(res.getRetDesc());
						}
					}
				});
			}
		});
	}
	
	@Override
	protected void afterUI()
	{
		// The publish button is only made visible by preview for relation levels above 2.
		findViewById(R.id.img_publish).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(GroupStoryActivity.this,PublishStoryActivity.class);
				// The group id is sent as a string, matching the GROUP_ID convention used for this
				// screen.
				intent.putExtra("GROUP_ID",String.valueOf(group.getStoryid()));
				intent.putExtra("GROUP_NAME",group.getStoryname());
				startActivityForResult(intent,PublishStoryActivity.PUBLISH_RESULT_CODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled detail or publish screen leaves
		// the list unchanged.
		if (resultCode == RESULT_OK)
		{
			// STAGE_RESULT_TAG returns one stage, either removed or updated in place without a
			// refetch.
			if (requestCode == StageContentActivity.STAGE_RESULT_TAG)
			{
				StageBean stage = (StageBean) data.getSerializableExtra("STAGE_CONTENT");
				boolean isDel = data.getBooleanExtra("delete",false);
				if (isDel)
				{
					stageManager.delete(stage);
				}
				else
				{
					stageManager.refresh(stage);
				}
			}
			else if (requestCode == PublishStoryActivity.PUBLISH_RESULT_CODE)
			{
				// After publishing, a full refresh reloads from the start so that the new story is
				// shown.
				requestGroupStory(true,null);
			}
		}
	}
}

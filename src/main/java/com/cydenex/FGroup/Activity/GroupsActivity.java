/*
 * Shows the signed-in user's groups in a pull-to-refresh list with four sections: created, joined,
 * focused and collected. On start it registers for message events and user-info changes, then
 * fills the list from the groups cached in UserManager. A pull starts a network fetch with up to
 * three attempts, and on success the list is refilled from the same cache. The networkGet flag
 * stops cache-change reloads while a fetch is running, and a logout change empties the list.
 * Offline-push extras on messages from one fixed sender start background refreshes of friends,
 * groups, badges or system messages, chosen by notice type.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGStringBuilder;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.ViewHolder.SectionTitleHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Both listeners registered in afterUI are removed again in onDestroy. Keep these two methods
 * paired so the shared singletons never hold on to a finished screen.
 */
public class GroupsActivity
  extends FGBaseActivity
  implements Observer
{
  private GroupListAdapter groupListAdapter;
  private SmartRefreshLayout refreshLayout;
  /**
   * True from the start of a pull-to-refresh fetch until its completion callback runs. While it is
   * set, group-change notices from UserManager do not reload the list, because the fetch's own
   * success path reloads it.
   */
  private boolean networkGet = false;
  /**
   * UserManager calls this when a piece of user info changes, so each branch posts its adapter
   * work to the main thread with runOnUiThread. Keys other than groups and logout are ignored.
   */
  private UserManager.InfoChangeListener changeListener = new UserManager.InfoChangeListener()
  {
    public void change(UserManager.UserKey key)
    {
      if ((!networkGet) && (key == UserManager.UserKey.USER_KEY_GROUPS)) {
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            getGroupsFromManager();
          }
        });
      } else if (key == UserManager.UserKey.USER_KEY_LOGOUT) {
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            // Passing null clears all four sections, leaving only the four title rows with no
            // counts.
            groupListAdapter.refresh(null);
          }
        });
      }
    }
  };
  
  /**
   * Builds the navigation bar with a back item that finishes the screen, wires pull-to-refresh to
   * a network fetch, and attaches the adapter. The listeners registered in afterUI call into
   * groupListAdapter, so it must exist before they fire.
   */
  protected void prepareUI()
  {
    NavigationItem item = NavigationItem.Build(this).setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20).setText("我", 10).singleClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        finish();
      }
    }).build();
    NavigationBar.Builder(this).addLeftItem(item).setText("我的圈子").setBackground(R.color.colorBlueTheme);
    
    this.refreshLayout = findViewById(R.id.layout_refresh);
    this.refreshLayout.setOnRefreshListener(new OnRefreshListener()
    {
      public void onRefresh(RefreshLayout layout)
      {
        requestGroupList();
      }
    });
    RecyclerView recyclerView = findViewById(R.id.rv_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    this.groupListAdapter = new GroupListAdapter();
    recyclerView.setAdapter(this.groupListAdapter);
  }
  
  protected void afterUI()
  {
    // The initial fill from the cache follows the registrations, so the list shows whatever is
    // already loaded without waiting for a pull.
    MessageEvent.getInstance().addObserver(this);
    UserManager.sharedInfo().addListener(this.changeListener);
    getGroupsFromManager();
  }
  
  public void onDestroy()
  {
    MessageEvent.getInstance().deleteObserver(this);
    UserManager.sharedInfo().removeListener(this.changeListener);
    super.onDestroy();
  }
  
  protected int bindLayoutId()
  {
    return R.layout.layout_base_list;
  }
  
  /**
   * Asks UserManager to fetch the groups with up to three attempts. Both callbacks hand their UI
   * work to the main thread, end the refresh animation and clear networkGet. A true success flag
   * reloads from the cache; a false flag or a failure shows a toast instead.
   */
  private void requestGroupList()
  {
    this.networkGet = true;
    UserManager.retryToGetGroups(3, new UserManager.UserInfoCompletion()
    {
      public void operationSucceed(final boolean success)
      {
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            if (success) {
              getGroupsFromManager();
            } else {
              showToastShortTime("获取友圈失败,请重试!");
            }
            refreshLayout.finishRefresh();
          }
        });
        networkGet = false;
      }
      
      public void operationFailed()
      {
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            refreshLayout.finishRefresh();
            showToastShortTime("获取友圈失败,请检查网络!");
          }
        });
        networkGet = false;
      }
    });
  }
  
  /**
   * Reads the cached group list. A null cache leaves the adapter as it is, whereas an empty list
   * clears it.
   */
  private void getGroupsFromManager()
  {
    List<GroupBean> groups = UserManager.sharedInfo().getGroups();
    if (groups != null) {
      this.groupListAdapter.refresh(groups);
    }
  }
  
  /**
   * Receives broadcasts from MessageEvent. It acts only on a TIMMessage from the fixed admin
   * sender whose offline-push settings carry extra bytes; anything else returns without effect.
   */
  public void update(Observable observable, Object object)
  {
    if ((observable instanceof MessageEvent))
    {
      if (object == null) {
        return;
      }
      if ((object instanceof TIMMessage))
      {
        TIMMessage message = (TIMMessage)object;
        // A null sender, or any other sender, ends handling here.
        if ((message.getSender() == null) || (!message.getSender().equals("storyadmin"))) {
          return;
        }
        TIMMessageOfflinePushSettings offlinePushSettings = message.getOfflinePushSettings();
        if (offlinePushSettings.getExt() != null)
        {
          byte[] ext = offlinePushSettings.getExt();
          // Uses the default charset, which is UTF-8 on Android. All spaces and backslashes are
          // stripped before parsing, including any inside values. The payload is read as a flat
          // string-to-string map; any other text is no notice for this screen and is ignored.
          String json = new String(ext).replace(" ", "").replace("\\", "");
          // Stays null when the text is not a valid string map, so the branch below is skipped.
          Map<String, String> map = null;
          try {
            map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
          } catch (JsonParseException e) {
          }
          // Each known type starts a background refresh with three attempts and no callback, and
          // the new data reaches this screen through changeListener. Example: a groupaccept notice
          // refreshes groups and badges, and the groups change then reloads this list unless a
          // pull is running. Unknown types are ignored.
          if ((map != null) && (map.containsKey("type")))
          {
            String type = map.get("type");
            if ("friendaccept".equals(type)) {
              UserManager.retryToGetFriends(3, null);
            } else if ("groupaccept".equals(type)) {
              UserManager.retryToGetGroups(3, null);
              UserManager.retryToGetBadges(3, null);
            } else if ("friendapply".equals(type)) {
              UserManager.retryToGetSystemMsg(3, null);
            } else if ("groupinvite".equals(type)) {
              UserManager.retryToGetSystemMsg(3, null);
            } else if ("groupapply".equals(type)) {
              UserManager.retryToGetSystemMsg(3, null);
            }
          }
        }
      }
    }
  }
  
  /**
   * Flattens four group lists into one list of rows: each section is a title row followed by its
   * groups, and a title appears even when its section is empty. Example: 2 created, 0 joined, 3
   * focused and 1 collected give titles at 0, 3, 4 and 8, and 10 rows in all.
   */
  public class GroupListAdapter
    extends RecyclerView.Adapter
  {
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_GROUP = 1;
    /**
     * Filled only by refresh. onBindViewHolder, getItemViewType and getItemCount all read these
     * lists directly, so they must change together and be followed by notifyDataSetChanged.
     */
    private List<GroupBean> createdGroups = new ArrayList<>();
    private List<GroupBean> joinedGroups = new ArrayList<>();
    private List<GroupBean> focusedGroups = new ArrayList<>();
    private List<GroupBean> collectedGroups = new ArrayList<>();
    
    /**
     * Clears all sections, then files each group by its relation level. Manage and join both go to
     * joined, and a level matching no case is dropped. Null or empty input leaves four empty
     * sections, and the whole data set is reported as changed.
     */
    public void refresh(List<GroupBean> list)
    {
      this.createdGroups.clear();
      this.joinedGroups.clear();
      this.focusedGroups.clear();
      this.collectedGroups.clear();
      if ((list != null) && (list.size() > 0))
      {
        for (GroupBean groupBean : list)
        {
          switch (GroupBean.GroupRelationLevel.level(groupBean.getRelationlevel()))
          {
          default: 
            break;
          case GROUP_RELATION_LEVEL_MANAGE: 
          case GROUP_RELATION_LEVEL_JOIN: 
            this.joinedGroups.add(groupBean);
            break;
          case GROUP_RELATION_LEVEL_FOCUS: 
            this.focusedGroups.add(groupBean);
            break;
          case GROUP_RELATION_LEVEL_COLLECT: 
            this.collectedGroups.add(groupBean);
            break;
          case GROUP_RELATION_LEVEL_CREATE: 
            this.createdGroups.add(groupBean);
          }
        }
      }
      notifyDataSetChanged();
    }
    
    /**
     * Any view type other than the title type gets a group row holder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      // Titles get a bare horizontal LinearLayout.
      if (viewType == VIEW_TYPE_TITLE)
      {
        LinearLayout layout = new LinearLayout(GroupsActivity.this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return new SectionTitleHolder(layout);
      }
      View view = View.inflate(GroupsActivity.this, R.layout.adapter_group_list, null);
      return new MyGroupHolder(view);
    }
    
    /**
     * Uses the same title positions as getItemViewType, so each holder cast matches the type
     * created for that position. A row between two titles indexes into the earlier section by
     * subtracting that title's position plus one. Example with titles at 0, 3, 4 and 8: position 6
     * is focused group 6 - 4 - 1 = 1.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      // positions of the section titles: created at 0, then joined, focused and collected
      int joinedTitle = this.createdGroups.size() + 1;
      int focusedTitle = this.joinedGroups.size() + joinedTitle + 1;
      int collectedTitle = this.focusedGroups.size() + focusedTitle + 1;
      if (position == 0)
      {
        SectionTitleHolder titleHolder = (SectionTitleHolder)holder;
        String title = "我创建的 ";
        if (this.createdGroups.size() != 0) {
          // The count is appended only when the section is non-empty, so two created groups give
          // the label followed by (2). An empty section shows just the label.
          title = title + "(" + this.createdGroups.size() + ")";
        } else {
          title = title + "";
        }
        titleHolder.setText(title);
      }
      else if (position < joinedTitle)
      {
        final GroupBean groupBean = this.createdGroups.get(position - 1);
        MyGroupHolder groupHolder = (MyGroupHolder)holder;
        groupHolder.setGroupName(groupBean.getStoryname());
        // Story type 0 marks the group as private and shows the private icon; any other type hides
        // it.
        groupHolder.setPrivate(groupBean.getStorytype() == 0);
        groupHolder.setBitmap(null);
        // Listeners are set again on every bind because holders are reused for other groups.
        // Tapping the row opens the story screen with the whole bean, while tapping the image
        // opens the info screen with only the story id.
        groupHolder.wrapper.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupStoryActivity.class);
            intent.putExtra("GROUP", groupBean);
            GroupsActivity.this.startActivity(intent);
          }
        });
        groupHolder.groupImageView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupInfoActivity.class);
            intent.putExtra("STORY_ID", groupBean.getStoryid());
            GroupsActivity.this.startActivity(intent);
          }
        });
        if (groupBean.getCertification() == 1)
        {
          // The badge is shown only for certification 1 and hidden for 0.
          groupHolder.imgCertification.setVisibility(View.VISIBLE);
        }
        else if (groupBean.getCertification() == 0)
        {
          groupHolder.imgCertification.setVisibility(View.GONE);
        }
        loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
      }
      else if (position == joinedTitle)
      {
        SectionTitleHolder titleHolder = (SectionTitleHolder)holder;
        String title = "我加入的 ";
        if (this.joinedGroups.size() != 0) {
          title = title + "(" + this.joinedGroups.size() + ")";
        } else {
          title = title + "";
        }
        titleHolder.setText(title);
      }
      else if (position < focusedTitle)
      {
        // Offset by the joined title. Example: with one created group, joinedTitle is 2, so
        // position 3 maps to joined index 0.
        final GroupBean groupBean = this.joinedGroups.get(position - joinedTitle - 1);
        MyGroupHolder groupHolder = (MyGroupHolder)holder;
        groupHolder.setGroupName(groupBean.getStoryname());
        groupHolder.setPrivate(groupBean.getStorytype() == 0);
        groupHolder.wrapper.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupStoryActivity.class);
            intent.putExtra("GROUP", groupBean);
            GroupsActivity.this.startActivity(intent);
          }
        });
        groupHolder.groupImageView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupInfoActivity.class);
            intent.putExtra("STORY_ID", groupBean.getStoryid());
            GroupsActivity.this.startActivity(intent);
          }
        });
        if (groupBean.getCertification() == 1)
        {
          groupHolder.imgCertification.setVisibility(View.VISIBLE);
        }
        else if (groupBean.getCertification() == 0)
        {
          groupHolder.imgCertification.setVisibility(View.GONE);
        }
        loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
      }
      else if (position == focusedTitle)
      {
        SectionTitleHolder titleHolder = (SectionTitleHolder)holder;
        String title = "我关注的 ";
        if (this.focusedGroups.size() != 0) {
          title = title + "(" + this.focusedGroups.size() + ")";
        } else {
          title = title + "";
        }
        titleHolder.setText(title);
      }
      else if (position < collectedTitle)
      {
        final GroupBean groupBean = this.focusedGroups.get(position - focusedTitle - 1);
        MyGroupHolder groupHolder = (MyGroupHolder)holder;
        groupHolder.setGroupName(groupBean.getStoryname());
        groupHolder.setPrivate(groupBean.getStorytype() == 0);
        groupHolder.wrapper.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupStoryActivity.class);
            intent.putExtra("GROUP", groupBean);
            GroupsActivity.this.startActivity(intent);
          }
        });
        groupHolder.groupImageView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupInfoActivity.class);
            intent.putExtra("STORY_ID", groupBean.getStoryid());
            GroupsActivity.this.startActivity(intent);
          }
        });
        if (groupBean.getCertification() == 1)
        {
          groupHolder.imgCertification.setVisibility(View.VISIBLE);
        }
        else if (groupBean.getCertification() == 0)
        {
          groupHolder.imgCertification.setVisibility(View.GONE);
        }
        loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
      }
      else if (position == collectedTitle)
      {
        SectionTitleHolder titleHolder = (SectionTitleHolder)holder;
        String title = "我收藏的 ";
        if (this.collectedGroups.size() != 0) {
          title = title + "(" + this.collectedGroups.size() + ")";
        } else {
          title = title + "";
        }
        titleHolder.setText(title);
      }
      else
      {
        // Every position past the collected title lands here. getItemCount keeps the position
        // inside the collected list.
        final GroupBean groupBean = this.collectedGroups.get(position - collectedTitle - 1);
        MyGroupHolder groupHolder = (MyGroupHolder)holder;
        groupHolder.setGroupName(groupBean.getStoryname());
        groupHolder.setPrivate(groupBean.getStorytype() == 0);
        groupHolder.setBitmap(null);
        groupHolder.wrapper.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupStoryActivity.class);
            intent.putExtra("GROUP", groupBean);
            GroupsActivity.this.startActivity(intent);
          }
        });
        groupHolder.groupImageView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            Intent intent = new Intent(GroupsActivity.this, GroupInfoActivity.class);
            intent.putExtra("STORY_ID", groupBean.getStoryid());
            GroupsActivity.this.startActivity(intent);
          }
        });
        if (groupBean.getCertification() == 1)
        {
          groupHolder.imgCertification.setVisibility(View.VISIBLE);
        }
        else if (groupBean.getCertification() == 0)
        {
          groupHolder.imgCertification.setVisibility(View.GONE);
        }
        loadImageForGlide(groupHolder.groupImageView, groupBean.getStoryimg());
      }
    }
    
    /**
     * Clears the view, then builds an image URL with resize parameters carrying a 50 dp square
     * converted to pixels (150 on a screen of density 3). It loads the URL through Glide with the
     * default avatar as placeholder and error image, caching on disk under DiskCacheStrategy.ALL.
     */
    private void loadImageForGlide(final ImageView imageView, String imagePath)
    {
      imageView.setImageDrawable(null);
      String baseUrl = "http://images.example/" + imagePath;
      int size = DensityUtil.dp2px(50.0F);
      final String urlString = FGStringBuilder.getFormat().append(baseUrl).append("?x-oss-process=image/resize,m_mfit").append(",h_").append(size).append(",w_").append(size).build();
      // the tag guards against a recycled view showing an image requested for an earlier item
      imageView.setTag(urlString);
      RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
      // A custom target sets the drawable by hand, and only while the view's tag still equals this
      // URL.
      Glide.with(imageView).load(urlString).apply(options).into(new SimpleTarget<Drawable>()
      {
        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition)
        {
          if ((imageView.getTag() != null) && (imageView.getTag().equals(urlString))) {
            imageView.setImageDrawable(drawable);
          }
        }
      });
    }
    
    /**
     * A position is a title when it equals one of the four computed title positions. With an empty
     * created section, for example, the joined title lands at 1.
     */
    public int getItemViewType(int position)
    {
      int joinedTitle = this.createdGroups.size() + 1;
      int focusedTitle = this.joinedGroups.size() + joinedTitle + 1;
      int collectedTitle = this.focusedGroups.size() + focusedTitle + 1;
      if ((position == 0) || (position == joinedTitle) || (position == focusedTitle) || (position == collectedTitle)) {
        return VIEW_TYPE_TITLE;
      }
      return VIEW_TYPE_GROUP;
    }
    
    public int getItemCount()
    {
      // The four title rows are always counted, so an adapter with no groups still has 4 rows.
      return this.createdGroups.size() + this.joinedGroups.size() + this.focusedGroups.size() + this.collectedGroups.size() + 4;
    }
  }
  
  /**
   * Looks up its child views once, in the constructor. The adapter reads the wrapper, image and
   * badge fields directly, and sets the name, privacy and bitmap through the setters.
   */
  private class MyGroupHolder
    extends RecyclerView.ViewHolder
  {
    private LinearLayout wrapper;
    private ImageView groupImageView;
    private ImageView imgCertification;
    private TextView groupNameTv;
    private ImageView privateIv;
    
    public MyGroupHolder(View view)
    {
      super(view);
      this.wrapper = view.findViewById(R.id.layout_group);
      this.groupImageView = view.findViewById(R.id.iv_group);
      this.groupNameTv = view.findViewById(R.id.tv_chat_name);
      this.privateIv = view.findViewById(R.id.iv_private);
      this.imgCertification = view.findViewById(R.id.img_certification);
      // Center-crop matches the centerCrop option used when loading images.
      this.groupImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
    
    /**
     * Passing null clears the image.
     */
    public void setBitmap(Bitmap bitmap)
    {
      this.groupImageView.setImageBitmap(bitmap);
    }
    
    public void setGroupName(String name)
    {
      this.groupNameTv.setText(name);
    }
    
    public void setPrivate(boolean isPrivate)
    {
      this.privateIv.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
    }
  }
}

/*
 * Lists the current user's groups whose relation level is at least 3 so that some can be picked,
 * then returns the pick to the caller. prepareUI builds the navigation bar and the filtered list.
 * The confirm item packs the adapter's selected indices into the result intent under
 * GROUP_SELECT_KEY with RESULT_OK. The back item only finishes, which leaves the caller the
 * platform's default canceled result.
 */
package com.cydenex.FGroup.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Adapter.PublishGroupsAdapter;
import com.cydenex.FGroup.Bean.GroupBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.UnitChanger;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.ArrayList;
import java.util.List;

// 选择同步圈子
public class PublishGroupsActivity extends FGBaseActivity {

    public RecyclerView recyclerview;
    private PublishGroupsAdapter adapter;

    public static final String GROUP_SELECT_KEY = "GROUP_SELECT";
    public static final int GROUP_SELECT_TAG = 0xbc;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_publish_groups;
    }

    @Override
    protected void prepareUI() {

        NavigationItem left_item = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("发个圈",0)
                .build();
        left_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        NavigationItem right_item = NavigationItem.Build(this)
                .setText("确定",UnitChanger.dp2px(5))
                .build();
        right_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // If no adapter exists, the intent still goes back with RESULT_OK but carries no
                // selection extra, so a caller must handle that extra being absent.
                if (PublishGroupsActivity.this.adapter != null) {
                    intent.putExtra(PublishGroupsActivity.GROUP_SELECT_KEY,PublishGroupsActivity.this.adapter.getSelectedIndexArray());
                }
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(left_item).addRightItem(right_item).setText("选择同步圈子").setBackground(R.color.colorBlueTheme);
        // The getColor overload that takes a theme exists only from API 23, so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            builder.setTextColor(getResources().getColor(R.color.white,getTheme()));
        } else {
            builder.setTextColor(getResources().getColor(R.color.white));
        }


        this.recyclerview = this.findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(lm);
        List<GroupBean> listAll = UserManager.sharedInfo().getGroups();
        // The list stays null when the user has no groups or an empty list, and that null goes
        // straight into the adapter.
        List<GroupBean> listFilter = null;
        if (listAll != null && listAll.size() > 0) {
            listFilter = new ArrayList<>();
            for (GroupBean bean : listAll) {
                // For example, groups with levels 1, 3 and 5 leave the level 3 and level 5 groups
                // in the list, in their original order.
                if (bean.getRelationlevel() >= 3) {//只保留关系等级不低于3的圈子
                    listFilter.add(bean);
                }
            }
        }
        this.adapter = new PublishGroupsAdapter(this, listFilter);
        this.recyclerview.setAdapter(adapter);
    }

    @Override
    protected void afterUI() {

    }
}

/*
 * Lets the user choose one of three story status values, stored as userstorystatus on the cached
 * UserBean: 0 for the self row, 1 for friend and 2 for all. prepareUI reads the current status and
 * shows only the matching check image. Each row tap writes its value into the bean and sends it
 * with UserManager.updateMyInfo, and the check image moves only when the update reports success.
 * Taps do nothing without a token or cached user info.
 */
package com.cydenex.FGroup.Activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

public class StageActivity extends FGBaseActivity implements View.OnClickListener {

    /**
     * Check images for the three rows. After a known status exactly one is VISIBLE and the others
     * are INVISIBLE, so the rows keep their layout size.
     */
    private ImageView imgFriend;
    private ImageView imgAll;
    private ImageView imgSelf;

    protected int bindLayoutId() {
        return R.layout.activity_stage;
    }

    protected void prepareUI() {
        NavigationItem navigationItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("设置", 10)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();
        NavigationBar.Builder(this)
                .addLeftItem(navigationItem)
                .setText("设置")
                .setBackground(R.color.colorBlueTheme);

        imgFriend = findViewById(R.id.img_friend);
        imgAll = findViewById(R.id.img_all);
        imgSelf = findViewById(R.id.img_self);
        findViewById(R.id.layout_friend).setOnClickListener(this);
        findViewById(R.id.layout_self).setOnClickListener(this);
        findViewById(R.id.layout_all).setOnClickListener(this);

        // A status outside 0 to 2 hits default and leaves all three images as the layout declares
        // them.
        int status = UserManager.sharedInfo().getMyInfo().getUserstorystatus();
        switch (status) {
            case 0:
                imgSelf.setVisibility(View.VISIBLE);
                imgFriend.setVisibility(View.INVISIBLE);
                imgAll.setVisibility(View.INVISIBLE);
                break;
            case 1:
                imgSelf.setVisibility(View.INVISIBLE);
                imgFriend.setVisibility(View.VISIBLE);
                imgAll.setVisibility(View.INVISIBLE);
                break;
            case 2:
                imgSelf.setVisibility(View.INVISIBLE);
                imgFriend.setVisibility(View.INVISIBLE);
                imgAll.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing to set up after the views are built; the initial check image comes only from
     * prepareUI.
     */
    protected void afterUI() {

    }

    @Override
    public void onClick(View view) {
        // userBean is read before the checks below. Those checks call getMyInfo again, so a null
        // bean returns before setUserstorystatus is reached.
        UserManager userManager = UserManager.sharedInfo();
        UserBean userBean = userManager.getMyInfo();
        switch (view.getId()) {
            case R.id.layout_friend:
                if (userManager.getToken() == null) {
                    return;
                }
                if (userManager.getMyInfo() == null) {
                    return;
                }
                // The new status goes into the cached bean before the request, so the bean holds 1
                // whichever callback runs. All three rows pass the same 3 to updateMyInfo.
                userBean.setUserstorystatus(1);
                UserManager.updateMyInfo(3, userBean, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        // A false succeed and operationFailed both show the same failure toast and
                        // leave the images unchanged. Only success moves the check image, and it
                        // does so on the UI thread.
                        if (succeed) {
                            showToastShortTime("修改成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgFriend.setVisibility(View.VISIBLE);
                                    imgSelf.setVisibility(View.INVISIBLE);
                                    imgAll.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else {
                            showToastShortTime("编辑失败");
                        }
                    }

                    @Override
                    public void operationFailed() {
                        showToastShortTime("编辑失败");
                    }
                });
                break;
            case R.id.layout_self:
                if (userManager.getToken() == null) {
                    return;
                }
                if (userManager.getMyInfo() == null) {
                    return;
                }
                // Same flow as the friend row but with status 0, so on success only the self image
                // shows.
                userBean.setUserstorystatus(0);
                UserManager.updateMyInfo(3, userBean, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        if (succeed) {
                            showToastShortTime("修改成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgFriend.setVisibility(View.INVISIBLE);
                                    imgSelf.setVisibility(View.VISIBLE);
                                    imgAll.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else {
                            showToastShortTime("编辑失败");
                        }
                    }

                    @Override
                    public void operationFailed() {
                        showToastShortTime("编辑失败");
                    }
                });
                break;
            case R.id.layout_all:
                if (userManager.getToken() == null) {
                    return;
                }
                if (userManager.getMyInfo() == null) {
                    return;
                }
                // Same flow with status 2. For example, starting at 0, a tap here sends 2 and on
                // success hides imgSelf and shows imgAll.
                userBean.setUserstorystatus(2);
                UserManager.updateMyInfo(3, userBean, new UserManager.UserInfoCompletion() {
                    @Override
                    public void operationSucceed(boolean succeed) {
                        if (succeed) {
                            showToastShortTime("修改成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgFriend.setVisibility(View.INVISIBLE);
                                    imgSelf.setVisibility(View.INVISIBLE);
                                    imgAll.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            showToastShortTime("编辑失败");
                        }
                    }

                    @Override
                    public void operationFailed() {
                        showToastShortTime("编辑失败");
                    }
                });
                break;
            default:
                break;
        }

    }
}

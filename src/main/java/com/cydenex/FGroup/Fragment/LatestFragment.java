/*
 * Hosts a two-tab feed screen whose pager shows public and private Latest2Fragment timelines, with
 * an app-bar header that swaps between expanded and collapsed layouts and a full-screen popup menu
 * for group and friend actions. Header clicks open the popup, search, the stage-message list or a
 * QR scanner. Scanning needs a login token and camera permission, and a scan result opens a group
 * page, a user page or a web page. While alive, the fragment observes the MessageEvent singleton
 * and passes selected custom IM messages to StageMsgManager. The popup is built in prepareUI and
 * only read by the click handlers, which check it for null first.
 */
package com.cydenex.FGroup.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMMessage;
import com.cydenex.FGroup.Activity.AddFriendActivity;
import com.cydenex.FGroup.Activity.CreateGroupActivity;
import com.cydenex.FGroup.Activity.GroupInfoActivity;
import com.cydenex.FGroup.Activity.JoinGroupActivity;
import com.cydenex.FGroup.Activity.RYSearchBoxActivity;
import com.cydenex.FGroup.Activity.StageMsgActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.WebActivity;
import com.cydenex.FGroup.Bean.CustomMessage;
import com.cydenex.FGroup.Bean.Message;
import com.cydenex.FGroup.Bean.MessageFactory;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Manager.StageMsgManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.Base64Util;
import com.cydenex.FGroup.Util.PermissionUtil;
import com.cydenex.FGroup.YoYoApp;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener for the header views, as the EasyPermissions callback for the
 * camera request, and as an Observer of MessageEvent.
 */
public class LatestFragment extends FGBaseFragment implements EasyPermissions.PermissionCallbacks, Observer, View.OnClickListener {

    /**
     * Request codes that keep the camera permission request apart from the scanner result; each
     * callback compares against its own code.
     */
    private static final int CAMERA_PERMISSION_CODE = 230;
    private static final int QR_CODE_REQUEST_CODE = 231;

    private ViewPager viewPager;
    /**
     * Filled by setUpFragments with the class of each page fragment.
     */
    private List<Class> fragmentNames;

    private PopupWindow morePopupWindow;
    /**
     * Header variants shown one at a time, according to the app bar offset.
     */
    private RelativeLayout layoutExpand, layoutCollapse;

    static {
        // Loads the native library named webp once, when the class is first initialized; if it
        // cannot be found, the load throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("webp");
    }

    /**
     * Values of a custom message's "type" field that update() forwards to StageMsgManager; any
     * other type is dropped.
     */
    private static final List<String> STAGE_MESSAGES = Arrays.asList("friendaccept", "groupaccept", "comment", "like");

    @Override
    protected void prepareUI(View view) {
        TabLayout tabExpand = view.findViewById(R.id.tab_expand);
        TabLayout tabCollapse = view.findViewById(R.id.tab_collapse);
        viewPager = view.findViewById(R.id.vp_finds);

        //定义FragmentStatePagerAdapter需要的参数
        final String[] title = new String[]{"事件", "社区"};
        setUpFragments();
        // Array order fixes page order: index 0 is public and 1 is private, matching title[0],
        // title[1] and the indexes that refreshTimeLine selects.
        final Fragment[] fragments = {
                Latest2Fragment.newInstance(Latest2Fragment.LatestType.LATEST_TYPE_PUBLIC),
                Latest2Fragment.newInstance(Latest2Fragment.LatestType.LATEST_TYPE_PRIVATE)
        };
        //创建一个适配器
        FragmentStatePagerAdapter fragmentPagerItemAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return title[position];
            }
        };
        //给viewPager设置适配器
        viewPager.setAdapter(fragmentPagerItemAdapter);
        viewPager.setCurrentItem(0);
        //两个TabLayout显示的就是ViewPager里面的标题
        tabExpand.setupWithViewPager(viewPager);
        // Binding both tab bars to one pager keeps their selected tabs in step with the page and
        // with each other.
        tabCollapse.setupWithViewPager(viewPager);

        view.findViewById(R.id.img_collapse).setOnClickListener(this);
        view.findViewById(R.id.img_expand).setOnClickListener(this);
        view.findViewById(R.id.img_scan).setOnClickListener(this);
        view.findViewById(R.id.layout_search).setOnClickListener(this);
        view.findViewById(R.id.img_search).setOnClickListener(this);
        view.findViewById(R.id.tv_prompt).setOnClickListener(this);

        AppBarLayout appBarLayout = view.findViewById(R.id.layout_appBar);
        layoutExpand = view.findViewById(R.id.layout_expand);
        layoutCollapse = view.findViewById(R.id.layout_collapse);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and reaches minus the total
                // scroll range when fully collapsed; offsets in between match neither branch, so
                // whichever header was shown last stays visible while scrolling.
                if (verticalOffset == 0) {
                    // 完全展开状态
                    layoutExpand.setVisibility(View.VISIBLE);
                    layoutCollapse.setVisibility(View.GONE);
                } else if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    // 收缩完毕状态
                    layoutExpand.setVisibility(View.GONE);
                    layoutCollapse.setVisibility(View.VISIBLE);
                }
            }
        });

        // Popup content: a background view that dismisses the popup, plus three action rows.
        View contentView = View.inflate(getActivity(), R.layout.dialog_home, null);

        contentView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.layout_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three actions needs a non-null login token; without one it only
                // shows a login toast, and the popup is dismissed in both cases.
                if (UserManager.sharedInfo().getToken() != null) {
                    startActivity(new Intent(getActivity(), CreateGroupActivity.class));
                } else {
                    showToastShortTime("请先登录～");
                }
                morePopupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.layout_join_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.sharedInfo().getToken() != null) {
                    startActivity(new Intent(getActivity(), JoinGroupActivity.class));
                } else {
                    showToastShortTime("请先登录～");
                }
                morePopupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.layout_add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.sharedInfo().getToken() != null) {
                    startActivity(new Intent(getActivity(), AddFriendActivity.class));
                } else {
                    showToastShortTime("请先登录～");
                }
                morePopupWindow.dismiss();
            }
        });

        // Sized to the screen dimensions reported by YoYoApp; being focusable and
        // outside-touchable lets outside touches and the back key dismiss it.
        morePopupWindow = new PopupWindow(contentView, YoYoApp.screenWidth(), YoYoApp.screenHeight());
        //设置弹出窗体可点击
        morePopupWindow.setOutsideTouchable(true);
        morePopupWindow.setTouchable(true);
        morePopupWindow.setFocusable(true);
        if (morePopupWindow.isShowing()) {
            morePopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_collapse: {
                // Shows the menu only if it exists and is not already open, anchored below the
                // visible header; before API 24 (N) it is shifted up by 45 dp converted to pixels.
                if (morePopupWindow != null && !morePopupWindow.isShowing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        morePopupWindow.showAsDropDown(layoutCollapse);
                    } else {
                        morePopupWindow.showAsDropDown(layoutCollapse, 0, -DensityUtil.dp2px(45));
                    }
                }
            }
            break;
            case R.id.img_expand: {
                if (morePopupWindow != null && !morePopupWindow.isShowing()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        morePopupWindow.showAsDropDown(layoutExpand);
                    } else {
                        morePopupWindow.showAsDropDown(layoutExpand, 0, -DensityUtil.dp2px(45));
                    }
                }
            }
            break;
            case R.id.img_scan:
                // Scanning needs a login token first, then camera permission; with both, the
                // scanner starts at once and reports back under QR_CODE_REQUEST_CODE.
                if (UserManager.sharedInfo().getToken() != null) {
                    String[] perms = {Manifest.permission.CAMERA};
                    if (PermissionUtil.checkPermission(getActivity(), perms)) {
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), QR_CODE_REQUEST_CODE);
                    } else {
                        // The outcome returns through onRequestPermissionsResult, which hands off
                        // to EasyPermissions and then to onPermissionsGranted or
                        // onPermissionsDenied with this code.
                        EasyPermissions.requestPermissions(this,
                                "请授权相机进行二维码识别", CAMERA_PERMISSION_CODE, perms);
                    }
                } else {
                    showToastShortTime("请先登录～");
                }
                break;
            case R.id.img_search:
            case R.id.layout_search: {
                Intent intent = new Intent(getActivity(), RYSearchBoxActivity.class);
                intent.putExtra("ANIMAL_TYPE", 1);
                startActivity(intent);
            }
            break;
            case R.id.tv_prompt:
                startActivity(new Intent(getActivity(), StageMsgActivity.class));
                break;
        }
    }

    @Override
    protected void afterUI() {
        // Undone in onDestroy; without that removal the MessageEvent singleton would keep a
        // reference to the destroyed fragment and keep notifying it.
        MessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        MessageEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful scanner results are handled; cancelled scans and other request codes do
        // nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == QR_CODE_REQUEST_CODE) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result_string");
            // Splits on the literal question mark, so "host/path?abcd" gives ["host/path",
            // "abcd"]; only the piece after the first mark is checked, and text with no mark is
            // opened as a URL.
            String[] splitArr = result.split("[?]");
            // 问号后为Base64编码的"类型_ID"时打开群组或用户页面，否则当作网址打开
            if (splitArr.length > 1 && isBase64(splitArr[1].trim())) {
                splitArr = new String(Base64Util.decode(splitArr[1])).split("_");
                // A payload with no underscore opens nothing, and neither does a first part
                // containing neither "group" nor "user", nor a second part that is not an id.
                if (splitArr.length >= 2 && splitArr[1].matches("\\d{1,18}")) {
                    // A first part containing both words opens the group page, since "group" is
                    // tested first.
                    if (splitArr[0].contains("group")) {
                        Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
                        intent.putExtra("STORY_ID", Long.parseLong(splitArr[1]));
                        startActivity(intent);
                    } else if (splitArr[0].contains("user")) {
                        Intent intent = new Intent(getActivity(), UserActivity.class);
                        intent.putExtra("USER_ID", Long.parseLong(splitArr[1]));
                        startActivity(intent);
                    }
                }
            } else {
                // A result whose query piece fails the Base64 check is passed whole to WebActivity
                // as a URL.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("WEB_KEY", "Share");
                intent.putExtra("WEB_URL", result);
                startActivity(intent);
            }
        }
    }

    /**
     * The length must be a multiple of 4, with at most two trailing '=' pads: 12 alphabet
     * characters match, but 10 do not, since after any run of 4-character groups the leftover 10,
     * 6 or 2 characters fit none of the final forms. URL-safe characters such as '-' or '_' fail.
     */
    private static boolean isBase64(String str) {
        String base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        return Pattern.matches(base64Pattern, str);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the grant results and calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // Starts the scan the user tapped for, now that the camera is allowed.
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), QR_CODE_REQUEST_CODE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // requireNonNull throws if the fragment has no activity, instead of building a dialog
            // without a context.
            AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
            builder.setTitle("权限不足");
            builder.setMessage("相机权限被拒绝,无法打开相机");
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the EasyPermissions dialog that leads to this app's system settings
                    // page, where camera access can be turned on by hand.
                    new AppSettingsDialog.Builder(getActivity()).build().show();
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
    }

    @Override
    public void update(Observable observable, Object msg) {
        // Only notifications from MessageEvent carrying a TIMMessage are handled; MessageFactory
        // converts it, and anything that is not a CustomMessage returns early.
        if (observable instanceof MessageEvent) {
            // New message arrived
            if (msg == null) return;
            if (msg instanceof TIMMessage) {
                Message message = MessageFactory.getMessage((TIMMessage) msg);
                if (!(message instanceof CustomMessage)) return;
                CustomMessage customMessage = (CustomMessage) message;
                try {
                    // getString throws JSONException when "type" is absent; the catch then prints
                    // the stack trace and nothing is stored. A matching message is stored as its
                    // full JSON text.
                    if (customMessage.getData() != null && STAGE_MESSAGES.contains(customMessage.getData().getString("type"))) {
                        JSONObject jsonObject = customMessage.getData();
                        StageMsgManager.getManager().appendNewMsg(jsonObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.fragment_latest;
    }

    /**
     * Rebuilds the list from scratch on each call, so repeated calls do not add duplicates; it
     * records the class of a fresh newInstance result for each page type.
     */
    private void setUpFragments() {
        if (fragmentNames == null) {
            fragmentNames = new ArrayList<>();
        }
        fragmentNames.clear();
        fragmentNames.add(Latest2Fragment.newInstance(Latest2Fragment.LatestType.LATEST_TYPE_PUBLIC).getClass());
        fragmentNames.add(Latest2Fragment.newInstance(Latest2Fragment.LatestType.LATEST_TYPE_PRIVATE).getClass());
    }

    /**
     * Switches the pager to page 0 (public) or 1 (private), then asks the instance that
     * Latest2Fragment.newInstance returns for that type to reload its timeline, with the activity
     * as context; viewPager must already be set by prepareUI, or this throws NullPointerException.
     */
    public void refreshTimeLine(boolean isPublic) {
        if (isPublic) {
            viewPager.setCurrentItem(0);
            Latest2Fragment.newInstance(Latest2Fragment.LatestType.LATEST_TYPE_PUBLIC).requestPublicTimeLine(getActivity(), true, null);
        } else {
            viewPager.setCurrentItem(1);
            Latest2Fragment.newInstance(Latest2Fragment.LatestType.LATEST_TYPE_PRIVATE).requestPrivateTimeLine(getActivity(), true, null);
        }
    }
}

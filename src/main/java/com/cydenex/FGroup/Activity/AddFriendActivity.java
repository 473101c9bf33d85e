/*
 * Lets the user find another user by a typed id or phone number, or by scanning a QR code. A
 * submitted query goes to FGRequest.searchFriend, and a found user opens UserActivity with
 * USER_ID. Tapping the QR layout starts CaptureActivity for a result. onActivityResult then
 * Base64-decodes the text after '?' and routes by its "<kind>_<id>" form to GroupInfoActivity or
 * UserActivity. The address layout only shows a "not yet available" toast.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.cydenex.FGroup.Bean.ResponseBean;
import com.cydenex.FGroup.Bean.UserBean;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.Base64Util;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class AddFriendActivity extends FGBaseActivity implements View.OnClickListener {

    private SearchView svFriend;

    /**
     * Tags the scan request so onActivityResult handles only results from CaptureActivity.
     */
    private static final int QR_CODE_REQUEST_CODE = 231;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void prepareUI() {
        NavigationItem itemLeft = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .build();
        itemLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        NavigationBar.Builder nb = NavigationBar.Builder(this)
                .addLeftItem(itemLeft)
                .setText("寻找友友")
                .setBackground(R.color.colorBlueTheme);
        // getColor(int, Theme) exists only from API 23 (M). Older versions fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            nb.setTextColor(getResources().getColor(R.color.white, getTheme()));
        }else {
            nb.setTextColor(getResources().getColor(R.color.white));
        }

        svFriend = findViewById(R.id.sv_friend);
        // search_src_text is the id of SearchView's inner text field. The lookup can return null,
        // so the hint color is set only when the field is found.
        EditText editText = svFriend.findViewById(R.id.search_src_text);
        if (editText != null) {
            editText.setHintTextColor(getResources().getColor(R.color.colorSub));
        }
//查询框展开状态
        svFriend.setIconified(false);
        svFriend.setQueryHint("友友号/手机号");
        svFriend.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            //点击搜索
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty or null query sends nothing. Returning false leaves the submit to
                // SearchView's default handling.
                if (s == null || "".equals(s)) {
                    return false;
                }
                FGRequest.searchFriend(s, new FGRequest.RequestBack() {
                    @Override
                    public void netFailed() {
                        showToastShortTime("搜索失败,请重试!");
                    }

                    @Override
                    public void netSuccess(String data) {
                        ResponseBean responseBean = ResponseBean.responseForString(data);
                        // A 200 response whose data yields no user shows "not found". Any other
                        // code shows the server's own description.
                        if (responseBean.getRetCode() == 200) {
                            UserBean userBean = ResponseBean.objectInstance(responseBean.getData(), UserBean.class);
                            if (userBean != null) {
                                Intent intent = new Intent(AddFriendActivity.this, UserActivity.class);
                                intent.putExtra("USER_ID", userBean.getUserid());
                                startActivity(intent);
                            } else {
                                showToastShortTime("未找到此用户");
                            }
                        } else {
                            showToastShortTime(responseBean.getRetDesc());
                        }
                    }
                });
                // Returning true tells SearchView the submit was handled here.
                return true;
            }

            //输入内容改变时会调用，就是一字一回调，删除内容也会回调
            @Override
            public boolean onQueryTextChange(String s) {

                // Returning false keeps SearchView's default behaviour, so typing alone never
                // triggers a search.
                return false;
            }
        });

        findViewById(R.id.layout_qr_code).setOnClickListener(this);
        findViewById(R.id.layout_address).setOnClickListener(this);
    }

    @Override
    protected void afterUI() {

    }

    @Override
    public void onClick(View view) {
        // Only the QR and address layouts are registered with this listener.
        switch (view.getId()) {
            case R.id.layout_address:
                showToastShortTime("功能暂未开通,敬请期待");
                break;
            case R.id.layout_qr_code:
                Intent intent = new Intent(AddFriendActivity.this, CaptureActivity.class);
                startActivityForResult(intent, QR_CODE_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or a result for any other request code, does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == QR_CODE_REQUEST_CODE) {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result_string");
                // "[?]" matches a literal '?', since a bare ? is a regex quantifier. Only the
                // segment right after the first '?' is used, so text after a second '?' is
                // dropped.
                String[] resultParts = result.split("[?]");
                // QR codes without a query part are not ours
                if (resultParts != null && resultParts.length >= 2) {
                    String params = resultParts[1];
                    // new String(byte[]) decodes the bytes with the platform default charset.
                    String payload = new String(Base64Util.decode(params));
                    // The payload is "<kind>_<id>". For example, "group_42" opens
                    // GroupInfoActivity with STORY_ID 42. A payload whose id isn't a number is not
                    // ours and opens nothing.
                    String[] payloadParts = payload.split("[_]");
                    // Allowing at most 18 digits keeps Long.valueOf in range. The largest such
                    // value, 999,999,999,999,999,999, is below the long maximum of
                    // 9,223,372,036,854,775,807. Parts after a second '_' are ignored.
                    if (payloadParts != null && payloadParts.length >= 2 && payloadParts[1].matches("[0-9]{1,18}")) {
                        // The kind is matched with contains, not equals, and "group" is tested
                        // first. A kind containing both words opens the group, and a kind
                        // containing neither opens nothing.
                        if (payloadParts[0].contains("group")) {
                            Intent intentGroup = new Intent(this, GroupInfoActivity.class);
                            intentGroup.putExtra("STORY_ID", Long.valueOf(payloadParts[1]));
                            startActivity(intentGroup);
                        } else if (payloadParts[0].contains("user")) {
                            Intent intentUser = new Intent(this, UserActivity.class);
                            intentUser.putExtra("USER_ID", Long.valueOf(payloadParts[1]));
                            startActivity(intentUser);
                        }
                    }
                }
            }
        }
    }
}

/*
 * Shows a web page in an embedded com.tencent.smtt WebView, under a navigation bar with a back
 * button and a share button. Intent extras decide the content: WEB_TITLE sets the bar title, and
 * WEB_KEY picks one of two fixed pages or, for "Share", the URL in WEB_URL. On the Share path, old
 * cookies are cleared and a user-token cookie is set only when that URL's host is the app host or
 * one of its subdomains. prepareUI sets the webView field, and afterUI configures and loads it.
 * The lifecycle overrides pause and destroy the web view, and the back key walks its history
 * before closing.
 */
package com.cydenex.FGroup.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

import java.util.Locale;

public class WebActivity extends FGBaseActivity {

    /**
     * Intent extra keys. afterUI accepts only the WEB_KEY values "Protocol", "Privacy" and
     * "Share", and any other value or none loads nothing. WEB_URL is both the page loaded for
     * "Share" and the text the share button sends.
     */
    public static final String WEB_TITLE  = "WEB_TITLE";
    public static final String WEB_KEY    = "WEB_KEY";
    public static final String WEB_URL    = "WEB_URL";
    public static final String SHARE_TITLE    = "SHARE_TITLE";
    /**
     * Assigned in prepareUI. onPause and onBackPressed use it without a null check, while
     * onDestroy checks it.
     */
    private WebView webView;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void prepareUI() {
        NavigationItem backItem = NavigationItem.Build(this).
                setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20).
                setText("返回", 0).build();

        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        NavigationItem shareItem = NavigationItem.Build(this).
                setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_share), 0, 20).build();
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the WEB_URL extra as plain text to whatever app the user picks, whichever
                // page afterUI actually loaded.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(WEB_URL)); // 分享内容
                intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra(SHARE_TITLE)); // 分享主题
                intent.setType("text/plain");
                startActivity(intent);
            }
        });
        NavigationBar.Builder builder = NavigationBar.Builder(this).addLeftItem(backItem).addRightItem(shareItem)
                .setText(getIntent().getStringExtra(WEB_TITLE)).setBackground(R.color.colorBlueTheme);
        // getColor(int, Theme) exists only from API 23, so older devices use the single-argument
        // form.
        if(Build.VERSION.SDK_INT >= 23) {
            builder.setTextColor(getResources().getColor(R.color.white, this.getTheme()));
        } else {
            builder.setTextColor(getResources().getColor(R.color.white));
        }

        webView = findViewById(R.id.web_protocol);
        // A plain WebViewClient keeps link taps loading inside this web view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.getSettings().setLightTouchEnabled(false);
    }


    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown, and the null check covers
        // a field prepareUI never set.
        if(webView != null)
            webView.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history, and the activity closes only when no earlier
        // page remains.
        if (webView.canGoBack()) {//当可以后退的时候
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void afterUI() {
        WebSettings settings = webView.getSettings();
        // GBK is used only for pages that declare no charset of their own.
        settings.setDefaultTextEncodingName("gbk");
        //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode lays the page out at its own width and then
        // zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        // Replaces the whole user-agent string rather than appending to it.
        settings.setUserAgentString("YoYoQuan");

        if (Build.VERSION.SDK_INT >= 21){
            // 2: mixed content compatibility mode
            webView.getSettings().setMixedContentMode(2);
        }

        settings.setJavaScriptEnabled(true);
        // Putting the literal first keeps a missing WEB_KEY extra, which is null, from throwing.
        if("Protocol".equals(getIntent().getStringExtra(WEB_KEY))) {
            webView.loadUrl("http://app-host.example/ZHDM/yyqxy.html");
        } else if("Privacy".equals(getIntent().getStringExtra(WEB_KEY))){
            webView.loadUrl("http://app-host.example/ZHDM/yyqysxy.html");
        }else if("Share".equals(getIntent().getStringExtra(WEB_KEY))){
            // createInstance must run before getInstance().sync(). Removing all cookies first
            // stops a token from an earlier session from staying on other hosts, and syncing
            // before loadUrl stores the new cookie before the first request.
            CookieSyncManager.createInstance(WebActivity.this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.acceptCookie();
            cookieManager.removeAllCookie();
            String shareUrl = getIntent().getStringExtra(WEB_URL);
            if (isAppHostUrl(shareUrl)) {
                // With the Secure attribute the cookie is sent only over HTTPS, so an http URL
                // that passes isAppHostUrl has the cookie stored but not sent.
                String cookieString = "user-token=" +  UserManager.sharedInfo().getToken() + "; Secure";
                cookieManager.setCookie(shareUrl, cookieString);
            }
            CookieSyncManager.getInstance().sync();
            webView.loadUrl(shareUrl);
        }
    }

    private static boolean isAppHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device language, such as Turkish
        // dotless i rules.
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("app-host.example") || host.endsWith(".app-host.example");
    }
}

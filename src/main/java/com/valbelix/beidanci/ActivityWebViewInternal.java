/*
 * Shows the page named by the intent_url extra in a WebView built in code and added to the
 * layout's root. Caching, zoom and password saving are off, and the title bar follows each page's
 * title. The client handles two custom links, one opening a feedback screen and one opening
 * ActivityApps; every other navigation goes to WebViewClient's default handling. Without an
 * address, the activity finishes before any view is set up.
 */
package com.valbelix.beidanci;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.view.TitleView;
import com.umeng.fb.FeedbackAgent;

public class ActivityWebViewInternal extends ActivityBase{
    
    WebView webView;
    LinearLayout rootLayout;
    TitleView titleView;
    
    String url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("intent_url");
        if(TextUtils.isEmpty(url)) {
            finish();
        } else {
            setContentView(R.layout.activity_web);
            titleView = (TitleView)findViewById(R.id.title);
            rootLayout = (LinearLayout)findViewById(R.id.root);
            // Built from the application context, so the WebView does not hold this activity as
            // its context.
            webView = new WebView(getApplicationContext());
            WebSettings settings = webView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            settings.setSavePassword(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            String ua = AppUtils.getWebUserAgent(this, settings);
            if(!TextUtils.isEmpty(ua)) {
                settings.setUserAgentString(ua);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                settings.setPluginState(WebSettings.PluginState.ON);
            } else {
                settings.setPluginsEnabled(true);
            }
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // The view fills the root layout it is added to below.
            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(new InternalWebViewClient());
            webView.setWebChromeClient(new InternalChromeClient());
            
            // Loading starts before the view is attached; the clients are already set, so the
            // title still reaches the bar.
            webView.loadUrl(url);
            rootLayout.addView(webView);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null when onCreate finished early, which skips the teardown.
        if(webView != null) {
            webView.stopLoading();
            webView.clearCache(false);
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.freeMemory();
            // The view is detached from the root before destroy is called on it.
            rootLayout.removeAllViews();
            webView.destroy();
            webView = null;
        }
        System.gc();
    }
    
    class InternalChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(title != null) {
                titleView.setTitle(title);
            } else {
                titleView.setTitle("");
            }
            super.onReceivedTitle(view, title);
        }
    }
    
    class InternalWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean consumed = true;
            if("valbelix://feedback".equals(url)) {
                FeedbackAgent agent = new FeedbackAgent(ActivityWebViewInternal.this);
                agent.startFeedbackActivity();
            } else if("valbelix://downloadapp".equals(url)) {
                AppUtils.startActivity(ActivityWebViewInternal.this, new Intent(ActivityWebViewInternal.this, ActivityApps.class));
            } else {
                // Any other address falls back to the default WebViewClient handling.
                consumed = super.shouldOverrideUrlLoading(view, url);
            }
            return consumed;
        }
        
    }
    
}

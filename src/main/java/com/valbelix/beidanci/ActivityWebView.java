/*
 * Shows a web page in a WebView with back, forward and refresh buttons and a title bar. The
 * address and title come either from a valbelix link's url and title query parameters, with the
 * address accepted only for http or https, or from the extra_url and extra_title extras. With no
 * address, the activity finishes. LinkWebViewClient takes over every navigation: it loads web
 * links in place, sends tel links to the dialer, and opens a feedback screen for one custom link.
 * Page start and finish callbacks toggle the progress bar, the refresh button and image blocking.
 * goBack and shouldOverrideUrlLoading share lastUrl, so a page that sends the user straight back
 * to the address they just left is skipped.
 */
package com.valbelix.beidanci;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valbelix.beidanci.net.NetworkUtils;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.view.TitleView;
import com.umeng.fb.FeedbackAgent;

import java.util.Locale;

/**
 * As the download listener, every download the page starts is handed to another app through
 * openExternal.
 */
public class ActivityWebView extends ActivityBase implements DownloadListener{
    protected WebView webView;
    protected RelativeLayout rootLayout;
    protected TitleView titleView;
    protected ImageView backButton, forwardButton, refreshButton;
    protected ProgressBar progressBar;
    
    /**
     * lastUrl holds the address the user just went back from; it is cleared when the next page
     * finishes or a new web link loads.
     */
    protected String url, lastUrl;
    /**
     * A title from the intent takes priority: once set, page titles do not replace it.
     */
    private String title;
    private boolean loading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        if(TextUtils.isEmpty(url)) {
            AppUtils.finishActivity(this);
        } else {
            initViews();
            initSettings();
        }
    }
    
    private void readIntent() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        // From a custom link, the address is kept only if isWebUrl accepts it, while the title is
        // taken as given.
        if("valbelix".equals(scheme)) {
            // 通过自定义跳转
            Uri data = intent.getData();
            if(data != null) {
                String link = data.getQueryParameter("url");
                if(isWebUrl(link)) {
                    url = link;
                }
                title = data.getQueryParameter("title");
            }
        } else {
            url = intent.getStringExtra("extra_url");
            title = intent.getStringExtra("extra_title");
        }
    }

    private static boolean isWebUrl(String link) {
        if(TextUtils.isEmpty(link)) {
            return false;
        }
        String linkScheme = Uri.parse(link).getScheme();
        // The scheme check ignores case, so "HTTPS" passes, while a mailto or file link fails and
        // leaves url empty.
        return "http".equalsIgnoreCase(linkScheme) || "https".equalsIgnoreCase(linkScheme);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView.onResume and onPause are public only from API 11, so older devices skip them;
        // any exception is ignored.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                webView.onResume();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                webView.onPause();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // webView is null when onCreate finished early for a missing address, which skips this
            // teardown.
            if (webView != null) {
                // The view is removed from the layout before destroy, so the layout no longer
                // holds a destroyed view.
                rootLayout.removeView(webView);
                // 释放播放和下载线程
                webView.stopLoading();
                // 释放资源
                webView.removeAllViews();
                webView.destroy();
                webView.freeMemory();
                webView = null;
            }
        } catch (Exception e) {
        }
        System.gc();
        super.onDestroy();
    }
    
    public void initViews() {
        setContentView(R.layout.activity_webview);
        
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TitleView)findViewById(R.id.title);
        backButton = (ImageView)findViewById(R.id.btn_backward);
        forwardButton = (ImageView)findViewById(R.id.btn_forward);
        refreshButton = (ImageView)findViewById(R.id.btn_refresh);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        rootLayout = (RelativeLayout)findViewById(R.id.root);
        
        // No page has loaded yet, so both navigation buttons start dimmed.
        updateNavButtons();
        
        if(!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        }
    }
    
    public void initSettings() {
        WebSettings settings = webView.getSettings();
        // Connectivity is checked only once at setup; when offline, cached copies are used where
        // they exist.
        if(NetworkUtils.isConnected(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Plugins are switched on through the PluginState API above level 7, and the older boolean
        // setter below that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setPluginState(WebSettings.PluginState.ON);
        } else {
            settings.setPluginsEnabled(true);
        }
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        String ua = AppUtils.getWebUserAgent(this, settings);
        if(!TextUtils.isEmpty(ua)) {
            settings.setUserAgentString(ua);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                // Available from API 11; it hides the on-screen zoom buttons while pinch zoom
                // stays enabled.
                settings.setDisplayZoomControls(false);
            } catch (Exception e) {
            }
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new TitleChromeClient());
        webView.setDownloadListener(this);
        
        // The first load starts only after the clients and listener are attached, so its callbacks
        // reach them.
        webView.loadUrl(url);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed: it steps back in page history, or finishes the activity at the
        // first page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        openExternal(url);
    }
    
    /**
     * Failures such as no app able to view the address are silently ignored.
     */
    public void openExternal(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch(Exception e) {
        }
    }
    
    public void goBack() {
        if (webView.canGoBack()) {
            // The current address is recorded before going back, so a page that immediately
            // navigates to it again triggers another step back.
            lastUrl = getCurrentUrl();
            webView.goBack();
        } else {
            AppUtils.finishActivity(this);
        }
    }
    
    /**
     * These three take a View so they fit the click-handler signature.
     */
    public void backword(View view) {
        goBack();
    }
    
    public void forward(View view) {
        webView.goForward();
    }
    
    public void refresh(View view) {
        webView.reload();
    }
    
    class TitleChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title is shown only when no title came with the intent; a null title clears
            // the bar.
            if(TextUtils.isEmpty(ActivityWebView.this.title)) {
                if(title != null) {
                    titleView.setTitle(title);
                } else {
                    titleView.setTitle("");
                }
            }
            super.onReceivedTitle(view, title);
        }
        
    }
    
    class LinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.logDebug("========shouldOverrideUrlLoading========="+url);
            if("valbelix://feedback".equals(url)) {
                FeedbackAgent agent = new FeedbackAgent(ActivityWebView.this);
                agent.startFeedbackActivity();
            } else if (url != null) {
                // The address just left is not reloaded; the user is stepped back once more
                // instead.
                if(url.equals(lastUrl)) {
                    goBack();
                } else {
                    // The lowercase "http" prefix matches both http and https. Loading one clears
                    // lastUrl because the user is moving forward again.
                    if(url.toLowerCase(Locale.getDefault()).startsWith("http")) {
                        view.loadUrl(url);
                        lastUrl = null;
                    } else if(url.toLowerCase(Locale.getDefault()).startsWith("tel")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Returning true means the WebView never navigates on its own; every load goes through
            // the branches above.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onLoadStarted(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onLoadFinished(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    
    /**
     * 调整导航按钮
     */
    public void updateNavButtons() {
        // 适应canGoBack()
        if (webView.canGoBack()) {
            // Full opacity (255) marks an available direction, and 77, about 30 percent, dims an
            // unavailable one.
            backButton.setAlpha(255);
        } else {
            backButton.setAlpha(77);
        }
        // 适应canGoForward()
        if (webView.canGoForward()) {
            forwardButton.setAlpha(255);
        } else {
            forwardButton.setAlpha(77);
        }
        // Called at setup and when each page finishes, so it also swaps the progress bar back for
        // the refresh button.
        progressBar.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.VISIBLE);
    }
    protected void onLoadFinished(String url) {
        if(url != null) {
            logger.logDebug("======onLoadFinished======"+url);
        }
        // loading is only written here and in onLoadStarted.
        loading = false;
        // The page that goBack left is skipped only until the page gone back to has loaded.
        lastUrl = null;
        updateNavButtons();
        // Turns network images back on after onLoadStarted blocked them.
        webView.getSettings().setBlockNetworkImage(false);
    }
    protected void onLoadStarted(String url) {
        if(url != null) {
            logger.logDebug("======onLoadStarted======"+url);
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        // Network images stay blocked while the page loads, so text appears first; onLoadFinished
        // lifts the block.
        webView.getSettings().setBlockNetworkImage(true);
    }
    
    /**
     * 获取当前显示的网址
     */
    public String getCurrentUrl() {
        // Reads the address from a snapshot of the back/forward history rather than from the page
        // being loaded.
        return webView.copyBackForwardList().getCurrentItem().getUrl();
    }
}

/*
 * Shows a news list page in a pull-to-refresh WebView. A background task downloads the HTML,
 * stores it in the cache under "text_data_news" and then renders it from that cache, so a cached
 * copy appears at once and a new fetch replaces it. The view is built once and returned again on
 * later onCreateView calls. Links starting with "http" open ActivityWebView, and other schemes go
 * to handleUrl. configureWebView stores the user agent that fetchNews passes on to each download.
 */
package com.valbelix.beidanci;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valbelix.beidanci.net.DownloadTask;
import com.valbelix.beidanci.net.HttpResponse;
import com.valbelix.beidanci.net.NetworkUtils;
import com.valbelix.beidanci.util.ActivityTransition;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.BaseTask;
import com.valbelix.beidanci.util.CacheHelper;

public class FragmentNews extends FragmentBase {
	protected WebView webView;
	protected Context context;
	protected PullToRefreshWebView refreshView;
	protected LoadNewsTask loadTask;
	protected String userAgent;
	/**
	 * Set in onDestroy so that a task finishing later does not load into a destroyed WebView.
	 */
	boolean destroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	if (refreshView == null) {
	    	refreshView = new PullToRefreshWebView(context);
	    	refreshView.setPullToRefreshOverScrollEnabled(false);
	    	refreshView.setScrollingWhileRefreshingEnabled(true);
	    	refreshView.setOnRefreshListener(new NewsRefreshListener(this));
	    	refreshView.setShowViewWhileRefreshing(true);
	    	webView = refreshView.getRefreshableView();
	    	configureWebView(webView);
	    	if (NetworkUtils.isConnected(context)) {
	    		int networkType = NetworkUtils.getNetworkType(context);
	    		// An automatic reload is queued only when connected and either on Wi‑Fi or with
	    		// nothing cached. On mobile data with a cached copy, the cache stays until the
	    		// user pulls to refresh.
	    		if (networkType == ConnectivityManager.TYPE_WIFI || CacheHelper.getInstance(context).getString("text_data_news", null) == null) {
	    			refreshView.postDelayed(new NewsReloadRunnable(this), 500);
	    		}
	    	}
	    	// The cached copy is rendered right away while any reload is pending; with nothing
	    	// cached, the page stays blank.
	    	loadCachedNews();
    	}
    	ViewGroup parent = (ViewGroup) refreshView.getParent();
        if (parent != null) {
            parent.removeView(refreshView);
        }
        return refreshView;
    }
    
    public void loadCachedNews() {
    	String data = CacheHelper.getInstance(context).getString("text_data_news", null);
    	if (!destroyed && data != null && webView != null) {
    		// The list URL is the base, so relative links in the cached HTML resolve against it.
    		webView.loadDataWithBaseURL("hhp://m.news.example/article/list", data, "text/html", "utf-8", null);
    	}
    }
    
    public void fetchNews() {
    	// A new download starts only when none is running, so repeated pulls do not start parallel
    	// requests. The indicator stays until onPostExecute.
    	if (loadTask == null || !loadTask.isRunning()) {
    		loadTask = new LoadNewsTask(context, "hhp://m.news.example/article/list", userAgent);
    		loadTask.execute(new Void[0]);
    		refreshView.setRefreshing(true);
    	}
    }
    
    public void configureWebView(WebView webView) {
    	if (webView != null) {
    		WebSettings settings = webView.getSettings();
    		// The cache mode is chosen once, from connectivity at configuration time. Offline,
    		// cached resources are used even when they are stale.
    		if (NetworkUtils.isConnected(context)) {
    			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    		} else {
    			//当前获取不到网络，加载本地缓存
    			log.logInfo("load cache");
    			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    		}
    		settings.setJavaScriptEnabled(true);
    		settings.setSavePassword(false);
    		settings.setSupportZoom(false);
    		settings.setBuiltInZoomControls(false);
    		settings.setUseWideViewPort(true);
    		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    		settings.setLoadWithOverviewMode(true);
    		// The user agent is kept in a field for LoadNewsTask. If this method has not run, it
    		// is null and no header is sent.
    		userAgent = AppUtils.getWebUserAgent(context, settings);
    		if (!TextUtils.isEmpty(userAgent)) {
    			settings.setUserAgentString(userAgent);
    		}
    		// setPluginState exists from API level 8, the first level above ECLAIR_MR1; older
    		// levels use setPluginsEnabled.
    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                settings.setPluginState(WebSettings.PluginState.ON);
            } else {
                settings.setPluginsEnabled(true);
            }
    		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    		webView.setWebViewClient(new NewsWebViewClient());
    	}
    }
	
	@Override
	public void onDestroy() {
		if (webView != null) {
			// Set before teardown so that loadCachedNews stops touching the WebView. Teardown
			// errors are ignored.
			destroyed = true;
			try {
				refreshView.removeAllViews();
				webView.stopLoading();
				webView.removeAllViews();
				webView.destroy();
				webView.freeMemory();
				webView = null;
			} catch (Exception e) {
            }
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * "tel" links open the dialer and "valbelix" links go to a matching activity. Other schemes
	 * are ignored. It always returns true, so the WebView never loads them itself.
	 */
	protected boolean handleUrl(String url) {
    	try {
    		// Matching is by prefix, so any URL starting with "tel" opens the dialer with that
    		// URL.
    		if (url.startsWith("tel")) {
    			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        		startActivity(intent);
    		} else if (url.startsWith("valbelix")) {
    			try {
    				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		startActivity(intent);
            		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
        				new ActivityTransition(getActivity(), R.anim.in_from_right, R.anim.out_to_left);
        			}
    			} catch (Exception e) {
    			}
    		}
    	} catch (Exception e) {
    	}
    	return true;
    }
	
	class LoadNewsTask extends BaseTask<Void, Void, Integer> {
		private Context context;
		private String url;
		private DownloadTask httpClient;
		
		public LoadNewsTask(Context context, String url, String userAgent) {
			this.context = context;
			this.url = url;
			httpClient = new DownloadTask(context);
			if (!TextUtils.isEmpty(userAgent)) {
				httpClient.setHeader("user-agent", userAgent);
			}
		}

		@Override
		protected Integer doInBackground() {
			try {
				// Only status 200 caches the body and returns 1. Any other status or any exception
				// returns 0.
				HttpResponse response = httpClient.request(url, "GET", null, null);
				if (response.getStatusCode() == 200) {
					String newsHtml = response.getBody();
					CacheHelper.getInstance(context).putString("text_data_news", newsHtml);
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The refresh indicator stops on both outcomes. On success the page is re-rendered
			// from the cache just written; on failure a toast is shown.
			refreshView.onRefreshComplete();
			if (result.intValue() == 1) {
				loadCachedNews();
			} else {
				AppUtils.showToast(FragmentNews.this.context, "加载失败，请稍后重试");
			}
		}
		
	}
	
	class NewsWebViewClient extends WebViewClient {
		/**
		 * Returns true for every URL, so the WebView never navigates on its own, and empty URLs do
		 * nothing. The "http" prefix covers https links too.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        if (!TextUtils.isEmpty(url)) {
	    		if (url.startsWith("http")) {
	    			Intent intent = new Intent(context, ActivityWebView.class);
	    			intent.putExtra("extra_url", url);
	    			getActivity().startActivity(intent);
	    			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
	    				new ActivityTransition(getActivity(), R.anim.in_from_right, R.anim.out_to_left);
	    			}
	    		} else {
	    			handleUrl(url);
	    		}
			}
	        return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
}

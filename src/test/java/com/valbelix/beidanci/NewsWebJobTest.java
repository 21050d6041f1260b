/*
 * Tests the news tab and the two web activities against a local BackendServer started on a free
 * port before each test and stopped after it. The news tests host FragmentNews in a bare
 * FragmentActivity, read the HTML it hands its WebView from Robolectric's record of
 * loadDataWithBaseURL, and drive pull-to-refresh with hand-built touch events.
 * NetJobsSupport.waitFor keeps idling the main looper while network work runs on other threads.
 * The web tests call the WebViewClient directly, since Robolectric's WebView loads nothing, and
 * check the recorded loads, back, forward and reload calls, and started activities.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.CacheHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/** J27: the news tab (FragmentNews), ActivityWebView and ActivityWebViewInternal. */
@RunWith(RobolectricTestRunner.class)
public class NewsWebJobTest {
	/**
	 * Base URL every news page must be loaded with; shown() fails if the fragment used another.
	 */
	private static final String LIST = "hhp://m.news.example/article/list";
	private BackendServer server;
	private Context app;
	private ConnectivityManager cm;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		// Port 0 lets the system pick a free port; server.address() gives the URL that points at
		// it.
		server = BackendServer.start(0);
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so the server never outlives its test.
		server.stop();
	}

	/**
	 * Running the pending transactions at once creates the fragment's views, so webView and
	 * refreshView are set before the test reads them; idling runs its first posted work.
	 */
	private static FragmentNews host() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentNews news = new FragmentNews();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return news;
	}

	/**
	 * Reads the last loadDataWithBaseURL call; before the fragment has loaded anything that record
	 * is null and reading it throws.
	 */
	private static String shown(FragmentNews news) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(news.webView).getLastLoadDataWithBaseURL();
		assertEquals(LIST, page.baseUrl);
		return page.data;
	}

	/**
	 * A finger pulls the page down from its top and lets go. The events go to the widget as its
	 * parent hands them on once the WebView has taken the touch (Robolectric's WebView takes none).
	 */
	private static void pull(PullToRefreshWebView view) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y=10, then the MOVE to y=60 must make the widget claim the drag (the assertion);
		// the moves to 80 and 600 pull far enough that UP starts a refresh, which callers then
		// wait on.
		view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		assertTrue(view.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 60, 0)));
		view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 80, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 600, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void newsShowsTheCacheRefreshesOnPullAndOpensLinks() throws Exception {
		CacheHelper.getInstance(app).putString("text_data_news", "<p>旧</p>");
		FragmentNews news = host();
		// On a mobile network with a cache: the cache at once, no fetch.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A second of looper time passes and the cached HTML is still what is shown, so no fetch
		// replaced it.
		assertEquals("<p>旧</p>", shown(news));

		// The pull fetches the list: both the shown page and the stored cache must then hold the
		// server's articles.
		pull(news.refreshView);
		NetJobsSupport.waitFor(() -> shown(news).contains("四个方法记住更多单词"));
		assertTrue(CacheHelper.getInstance(app).getString("text_data_news", "").contains("出国旅行必备的二十个词"));

		String link = server.address() + "/article/view?id=2";
		// The client must claim the link (return true) and open it in ActivityWebView with the URL
		// in "extra_url" instead of loading it in place.
		assertTrue(shadowOf(news.webView).getWebViewClient().shouldOverrideUrlLoading(news.webView, link));
		Intent opened = shadowOf(news.getActivity()).getNextStartedActivity();
		assertEquals(ActivityWebView.class.getName(), opened.getComponent().getClassName());
		assertEquals(link, opened.getStringExtra("extra_url"));

		// A failed request keeps what is shown and says so.
		server.stop();
		// Waits for the earlier refresh to end before the next pull.
		NetJobsSupport.waitFor(() -> !news.refreshView.isRefreshing());
		pull(news.refreshView);
		// The failure toast is matched by its exact text.
		NetJobsSupport.waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(news).contains("四个方法记住更多单词"));
	}

	@Test
	public void newsFetchesByItselfWithNoCacheOrOnWifi() throws Exception {
		// With nothing cached the fragment fetches without any pull; the wait ends once the
		// fetched page is stored.
		FragmentNews first = host();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		NetJobsSupport.waitFor(() -> CacheHelper.getInstance(app).getString("text_data_news", null) != null);

		CacheHelper.getInstance(app).putString("text_data_news", "<p>旧</p>");
		// On wifi a cached page does not hold back the fetch: the second fragment still shows the
		// server's articles.
		NetJobsSupport.wifi(cm);
		FragmentNews second = host();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		NetJobsSupport.waitFor(() -> shown(second).contains("四个方法记住更多单词"));
	}

	@Test
	public void webViewOpensTheLinkedPageWithItsTitleAndNavigates() throws Exception {
		String page = server.address() + "/article/view?id=1";
		// The link carries page and title as encoded query parameters; the manifest must route it
		// to ActivityWebView.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valbelix://web?url=" + Uri.encode(page) + "&title=" + Uri.encode("资讯")));
		assertEquals(ActivityWebView.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ActivityWebView activity = Robolectric.buildActivity(ActivityWebView.class, link).setup().get();
		// The url parameter is loaded as given and the title parameter is shown in the title bar.
		assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
		assertEquals("资讯", activity.titleView.getTitle().getText().toString());

		String next = server.address() + "/article/view?id=2";
		// A link inside the page loads in the same WebView rather than starting an activity.
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, next);
		assertEquals(next, shadowOf(activity.webView).getLastLoadedUrl());
		// Robolectric's WebView keeps no history of its own loads: record the two pages.
		shadowOf(activity.webView).pushEntryToHistory(page);
		shadowOf(activity.webView).pushEntryToHistory(next);
		// With two pages in history, the back button calls goBack.
		activity.findViewById(R.id.btn_backward).performClick();
		// Back on the first page, its link to the second opens it again; a phone link with no
		// dialer to take it is let go.
		shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, page);
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, next);
		// From here startActivity throws when no activity resolves the intent; the test passing
		// shows the client handles the phone link that nothing takes.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "tel:10086");
		activity.findViewById(R.id.btn_forward).performClick();
		activity.findViewById(R.id.btn_refresh).performClick();
		// Each button went through exactly once, so each counter is 1.
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertEquals(1, shadowOf(activity.webView).getGoForwardInvocations());
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
		assertFalse(activity.isFinishing());

		// A link whose url is not a web page opens nothing.
		Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse("valbelix://web?url=" + Uri.encode("file:///data/x")));
		ActivityWebView refused = Robolectric.buildActivity(ActivityWebView.class, bad).setup().get();
		// A file: URL is refused: the activity finishes without ever creating its WebView.
		assertTrue(refused.isFinishing());
		assertNull(refused.webView);
	}

	@Test
	public void internalPagesShowTheBundledPageAndHandOnTheirLinks() throws Exception {
		Intent intent = new Intent(app, ActivityWebViewInternal.class)
				.putExtra("intent_url", "file:///android_asset/html/support/support.html");
		ActivityWebViewInternal activity = Robolectric.buildActivity(ActivityWebViewInternal.class, intent).setup().get();
		WebView web = activity.webView;
		// The bundled asset page is loaded exactly as passed in "intent_url".
		assertEquals("file:///android_asset/html/support/support.html", shadowOf(web).getLastLoadedUrl());
		// Both custom links are claimed: downloadapp opens ActivityApps, while feedback starts no
		// activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "valbelix://downloadapp"));
		assertEquals(ActivityApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "valbelix://feedback"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

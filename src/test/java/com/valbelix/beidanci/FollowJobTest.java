/*
 * Drives ActivityFollow under Robolectric against a local BackendServer that is started before
 * each test and stopped after it. The first test waits for the fetched account list and checks the
 * first row's name and avatar. It then follows that account twice, reading the server's follow
 * state and the latest toast after each tap. The second test removes the active network and seeds
 * a cached list in preferences. It checks that the list still shows from that cache and that a
 * follow is refused.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J25: following the recommended Weibo accounts (ActivityFollow) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobTest {
	private BackendServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		// Port 0 lets the server take any free port, and stop() in tearDown releases it, so each
		// test talks to a fresh server.
		server = BackendServer.start(0);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsTheAccountsSignsInToFollowAndSaysWhenAlreadyFollowed() throws Exception {
		ActivityFollow activity = Robolectric.buildActivity(ActivityFollow.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The adapter fills in asynchronously, so the test polls until all three rows returned by
		// the server are present before it reads a row.
		NetJobsSupport.waitFor(() -> list.getAdapter().getCount() == 3);
		View first = NetJobsSupport.row(list, 0);
		assertEquals("背单词锁屏", ((TextView) first.findViewById(R.id.follow_name)).getText().toString());
		ImageView avatar = (ImageView) first.findViewById(R.id.follow_avatar);
		// The avatar loads on its own after the row is drawn, so the test waits until the image
		// view holds a bitmap 72 pixels wide.
		NetJobsSupport.waitForBitmapWidth(avatar, 72);
		// A successful fetch clears "follow_refresh"; the default of true means a missing key
		// would also fail this check.
		assertFalse(PrefUtils.getBoolean(app, "follow_refresh", true));

		// The server must record the follow for the signed-in token, and the progress dialog must
		// be closed once the success toast is shown.
		first.findViewById(R.id.follow_btn).performClick();
		NetJobsSupport.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.isFollowing("token_local_sina", "1000000001"));
		assertFalse(activity.progressDialog.isShowing());

		// Tapping the same row again must produce the already-followed toast rather than a second
		// follow.
		first.findViewById(R.id.follow_btn).performClick();
		NetJobsSupport.waitFor(() -> "已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutNetworkTheCachedListStaysForRetryAndAFollowSaysNoNetwork() throws Exception {
		PrefUtils.putString(app, "follow_html", "[{\"uid\":\"1000000002\",\"name\":\"每日英语\",\"avatar\":\"\",\"desc\":\"d\"}]");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the activity cannot fetch, so the one row comes from the
		// "follow_html" JSON seeded above, and "follow_refresh" stays true so a later start
		// fetches again.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityFollow activity = Robolectric.buildActivity(ActivityFollow.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		NetJobsSupport.waitFor(() -> !activity.progressDialog.isShowing());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(PrefUtils.getBoolean(app, "follow_refresh", true));

		NetJobsSupport.row(list, 0).findViewById(R.id.follow_btn).performClick();
		NetJobsSupport.waitFor(() -> "没有网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// The offline tap shows the no-network toast and leaves the server without a follow for
		// this account.
		assertFalse(server.isFollowing("token_local_sina", "1000000002"));
	}
}

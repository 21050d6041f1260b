/*
 * Robolectric tests of recommended apps against a local BackendServer. One test goes from the main
 * title bar into the app list, through the mobile-network confirmation, the DownloadManager
 * request, the completion broadcast with its notification and install intent, and finally the
 * no-network toast. The other checks that each new main activity's word card shows the next cached
 * app and downloads at once on Wi-Fi. setUp rebuilds a fresh install and resets the card index;
 * tearDown stops the server.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J26: recommended apps (ActivityApps, the word page's card, ReceiverDownloadComplete). */
@RunWith(RobolectricTestRunner.class)
public class AppsJobTest {
	private BackendServer server;
	private Context app;
	private ConnectivityManager cm;
	private DownloadManager dm;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		// recommendIndex belongs to the class and outlives each test, so without this reset the
		// card test would start at a later app.
		FragmentWord.recommendIndex = 0;
		server = BackendServer.start(0);
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Called only once exactly one request has been counted, so the first row of the query is that
	 * request.
	 */
	private long onlyDownloadId() {
		Cursor c = dm.query(new DownloadManager.Query());
		c.moveToFirst();
		long id = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
		c.close();
		return id;
	}

	@Test
	public void listsAppsNotInstalledAsksOnMobileDownloadsAndPromptsTheInstall() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Discards the launch queued during setup, so the next read sees only the launch from the
		// title click.
		shadowOf(main).getNextStartedActivity();
		ViewGroup title = (ViewGroup) main.findViewById(R.id.title);
		// The last child of the title bar opens the app list.
		title.getChildAt(title.getChildCount() - 1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityApps.class.getName(), intent.getComponent().getClassName());
		ActivityApps apps = Robolectric.buildActivity(ActivityApps.class, intent).setup().get();
		// The four apps less this one, which is installed.
		NetJobsSupport.waitFor(() -> apps.adapter.getCount() == 3);
		ListView list = (ListView) apps.findViewById(R.id.listview);
		View first = NetJobsSupport.row(list, 0);
		assertEquals("我要当学霸", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
		ImageView icon = (ImageView) first.findViewById(R.id.app_icon);
		// The icon arrives after the list, so the test waits for a bitmap 72 wide before clicking
		// the row.
		NetJobsSupport.waitForBitmapWidth(icon, 72);

		// A mobile network (Robolectric's default) asks first.
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_download_hint), shadowOf(dialog).getMessage().toString());
		// After the confirmation and the main looper have run, exactly one download request must
		// exist.
		AppTestSupport.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		long id = onlyDownloadId();
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		// The URL is the server address, then /files/apps/, then the package name. The destination
		// file name begins with the app name and a hyphen inside the download directory.
		assertEquals(server.address() + "/files/apps/com.valbelix.xueba.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().startsWith(FileUtil.getDownloadDir() + "我要当学霸-"));

		// The system reports the finished download.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the download id plus 10000; for example, download 3 gives
		// notification 10003.
		Notification notification = shadowOf(nm).getNotification((int) id + 10000);
		assertEquals("我要当学霸下载完成", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The finished download also starts the package installer on the same file the request
		// wrote to.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(shadowOf(request).getDestination(), install.getData());

		// No network: the tap only says so.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(list).performItemClick(1);
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(dm).getRequestCount());
	}

	@Test
	public void theWordPageCardShowsTheNextCachedAppEachTimeAndDownloadsOnWifi() throws Exception {
		ActivityMain first = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The first activity's card shows the first cached app once the server data has arrived.
		NetJobsSupport.waitFor(() -> "我要当学霸".equals(((TextView) first.findViewById(R.id.app_name)).getText().toString()));

		// A second activity moves on to the next cached app.
		ActivityMain second = Robolectric.buildActivity(ActivityMain.class).setup().get();
		second.findViewById(R.id.tab_word).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("每日一句", ((TextView) second.findViewById(R.id.app_name)).getText().toString());

		NetJobsSupport.wifi(cm);
		// On Wi-Fi the card click skips the confirmation dialog, so the request exists straight
		// after the click.
		second.findViewById(R.id.app_item).performClick();
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("每日一句", shadowOf(shadowOf(dm).getRequest(onlyDownloadId())).getTitle().toString());
	}
}

/*
 * Tests ServiceDownload fetching the audio pack of a word list. setUp installs ciku_04, saves its
 * catalogue row with an audio URL and size, and makes it the chosen list. It also registers ample
 * external storage and starts a BackendServer. tearDown stops the server and clears the
 * BackendServer.PROPERTY override, which one test sets to send the download to a stalled server.
 * Results are read from the ticker of notification 1004, from toasts and from files on disk, which
 * are compared byte for byte with the server's data.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.pressDialogButton;
import static com.valbelix.beidanci.NetJobsSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** J13: the audio pack of a word list, downloaded by ServiceDownload. */
@RunWith(RobolectricTestRunner.class)
public class J13AudioPackTest {
	private BackendServer server;
	private Application app;
	private Ciku ciku;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		AppStartup.init(app);
		// ciku_04 installed and chosen; its catalogue row names its audio pack.
		LearnSupport.copyCiku04Database();
		ciku = new Ciku();
		ciku.id = 4;
		ciku.dbName = "ciku_04";
		ciku.name = "旅行英语";
		ciku.wordCount = 40;
		ciku.audioUrl = "hhp://api.example/download/audio/ciku_04_audio.zip";
		// The free-space check weighs against this size of 20000 bytes, and the last test sizes
		// its fake storage around it.
		ciku.audioSize = 20000;
		ciku.type = "主题";
		ciku.typeId = 2;
		ciku.sequence = 1;
		BeidanciDatabase.getInstance(app).saveCiku(ciku);
		PrefUtils.putString(app, "ciku", "ciku_04");
		PrefUtils.putBoolean(app, "setting_word_plan", true);
		// 100000 total, free and available blocks leave plenty of room, so the space check passes
		// in the first two tests.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server = BackendServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
		// System properties are process-wide, so without this the address set by a test could stay
		// for the next one.
		System.clearProperty(BackendServer.PROPERTY);
	}

	private CharSequence ticker() {
		// The service posts its download notification under id 1004; before it does, the lookup is
		// null and ticker() returns null rather than throwing.
		Notification notification = shadowOf(notifications).getNotification(1004);
		return notification == null ? null : notification.tickerText;
	}

	@Test
	public void settingsRowDownloadsTheAudioPackOfTheChosenList() throws Exception {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain main = controller.get();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		TextView summary = (TextView) main.findViewById(R.id.ac_setting_download_audio_txt);
		assertEquals("未下载", summary.getText().toString());

		main.findViewById(R.id.ac_setting_download_audio).performClick();
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		Intent start;
		// Other services may have been started before, so the loop skips queued service intents
		// until it reaches the one for ServiceDownload.
		do {
			start = shadowOf(main).getNextStartedService();
		} while (start.getComponent() == null || !ServiceDownload.class.getName().equals(start.getComponent().getClassName()));
		// Robolectric does not run a started service by itself, so the test builds one from the
		// captured intent and delivers the start command.
		ServiceDownload service = Robolectric.buildService(ServiceDownload.class, start).create().startCommand(0, 1).get();
		assertEquals("已加入下载：旅行英语", ShadowToast.getTextOfLatestToast());
		// The download runs off the main thread, and stopSelf marks its end.
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		assertEquals("下载完成", ticker().toString());
		File[] sent = new File(AppTestSupport.SERVER_DATA, "audio/ciku_04").listFiles();
		// The pack holds 40 files, matching the list's 40 words, and each must arrive in the audio
		// directory byte for byte.
		assertEquals(40, sent.length);
		for (File file : sent) {
			assertArrayEquals(Files.readAllBytes(file.toPath()),
					Files.readAllBytes(new File(FileUtil.getAudioDir() + "ciku_04/" + file.getName()).toPath()));
		}
		// The temporary directory is empty, so the downloaded archive has been removed after
		// unpacking.
		assertEquals(0, new File(FileUtil.getTempDir()).list().length);

		controller.pause().resume();
		assertEquals("已下载", summary.getText().toString());
		// A second tap only says the pack is there.
		main.findViewById(R.id.ac_setting_download_audio).performClick();
		assertEquals("当前词库的发音已经下载好了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whileAPackDownloadsTheSameListIsRefusedAndACutDownloadLeavesNothing() throws Exception {
		// The test waits on the stalled server's connected latch and calls release() to end the
		// request; here that ends the download with a failure.
		NetJobsSupport.StalledDownload stalled = new NetJobsSupport.StalledDownload(100000);
		System.setProperty(BackendServer.PROPERTY, stalled.address());
		Intent start = new Intent(app, ServiceDownload.class).putExtra("ciku", ciku);
		ServiceController<ServiceDownload> controller = Robolectric.buildService(ServiceDownload.class, start).create().startCommand(0, 1);
		assertTrue(stalled.connected.await(5, TimeUnit.SECONDS));
		waitFor(() -> "开始下载".contentEquals(ticker()));
		// While the pack is downloading, the notification carries FLAG_ONGOING_EVENT.
		assertTrue((shadowOf(notifications).getNotification(1004).flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The same intent arrives again with start id 2 while the first download is running, and
		// it is refused with a toast naming the list.
		controller.withIntent(start).startCommand(0, 2);
		assertEquals("旅行英语已经在下载了", ShadowToast.getTextOfLatestToast());

		stalled.release();
		waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
		// After the cut, the failure shows in both the ticker and a toast, and neither a temporary
		// file nor the list's audio directory is left.
		assertEquals("：下载失败", ticker().toString());
		assertEquals("旅行英语：下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(FileUtil.getTempDir()).list().length);
		assertFalse(new File(FileUtil.getAudioDir() + "ciku_04").exists());
	}

	@Test
	public void withoutRoomForTwoAndAHalfTimesThePackNothingIsDownloaded() throws Exception {
		// 12 free blocks of 4096 bytes (49152) are more than twice the pack's 20000 bytes, less
		// than the 2.5 times asked for.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 12, 12);
		Intent start = new Intent(app, ServiceDownload.class).putExtra("ciku", ciku);
		ServiceDownload service = Robolectric.buildService(ServiceDownload.class, start).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// The ticker reports the lack of space, and no audio directory is created.
		assertEquals("存储空间不足", ticker().toString());
		assertFalse(new File(FileUtil.getAudioDir() + "ciku_04").exists());
	}
}

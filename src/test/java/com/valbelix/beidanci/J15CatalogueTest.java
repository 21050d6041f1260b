/*
 * Tests ActivitySelectDb, the word-list catalogue opened from ActivityWordPlan. setUp installs the
 * bundled lists through AppStartup.init and starts a BackendServer whose catalogue yields two
 * rows. openCatalogue clicks the plan screen's select row, checks the current list passed along,
 * builds the catalogue from that intent and waits for both rows. The tests cover downloading and
 * installing a list (failing once without a network), returning it to the plan screen, cancelling
 * a download halfway, and the long-press dialog offering the list or its audio.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.pressDialogButton;
import static com.valbelix.beidanci.NetJobsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J15: the word-list catalogue, opened from the plan screen. */
@RunWith(RobolectricTestRunner.class)
public class J15CatalogueTest {
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		// As ActivityMain does on start: the bundled Beidanci and ciku_03 are installed.
		AppStartup.init(app);
		server = BackendServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(BackendServer.PROPERTY);
	}

	private ActivitySelectDb openCatalogue(ActivityWordPlan plan) throws Exception {
		plan.findViewById(R.id.ac_setting_select_db).performClick();
		// The plan screen starts the catalogue for a result and passes its current list, which is
		// ciku_03 after AppStartup.init.
		Intent intent = shadowOf(plan).getNextStartedActivityForResult().intent;
		assertEquals("ciku_03", intent.getStringExtra("ciku"));
		ActivitySelectDb select = Robolectric.buildActivity(ActivitySelectDb.class, intent).setup().get();
		// The rows come from the server asynchronously, so the helper polls until both are
		// present.
		waitFor(() -> select.listView.getAdapter().getCount() == 2);
		return select;
	}

	private static View row(ListView list, int position) {
		// Passing a null convertView inflates a new row on each call, so a row read after an
		// install shows the current state rather than an older view.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void planScreenDownloadsAListFromTheCatalogueAndGetsItBackAsThePick() throws Exception {
		ActivityWordPlan plan = Robolectric.buildActivity(ActivityWordPlan.class).setup().get();
		ActivitySelectDb select = openCatalogue(plan);
		ListView list = select.listView;

		// Both lists are of type_id 2, ordered by sequence: the new list first, the group header
		// shown once.
		View first = row(list, 0);
		View second = row(list, 1);
		assertEquals("旅行英语", ((TextView) first.findViewById(R.id.unlock_mode_string)).getText().toString());
		assertEquals("40词", ((TextView) first.findViewById(R.id.item_ciku_count)).getText().toString());
		// A visible setting_txt_right marks a list not yet installed; the installed second row
		// hides it, and the first row hides it too after the install below.
		assertEquals(View.VISIBLE, first.findViewById(R.id.setting_txt_right).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_ciku_title_linear).getVisibility());
		assertEquals("四级核心词汇", ((TextView) second.findViewById(R.id.unlock_mode_string)).getText().toString());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.setting_txt_right).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.item_ciku_title_linear).getVisibility());

		// Without a network the download fails with a toast and leaves nothing.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored after the offline attempt.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// A click opens a confirm dialog, and the positive button starts the download.
		list.performItemClick(first, 0, 0);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "没有网络连接".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(network);
		// The failed attempt leaves no list file behind.
		assertFalse(new File(FileUtil.getDatabaseDir() + "ciku_04").exists());

		list.performItemClick(first, 0, 0);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> "词库安装成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// the download's progress dialog, then the unzip's
		assertEquals(100, ((ProgressDialog) shown.get(shown.size() - 2)).getProgress());
		assertEquals("正在解压词库…", shadowOf((ProgressDialog) shown.get(shown.size() - 1)).getMessage().toString());
		File installed = new File(FileUtil.getDatabaseDir() + "ciku_04");
		// The installed file matches the server's unpacked list in size, and the downloaded zip is
		// gone from the temporary directory.
		assertEquals(Files.size(new File(AppTestSupport.SERVER_DATA, "lexicon/ciku_04").toPath()), installed.length());
		assertFalse(new File(FileUtil.getTempDir() + "ciku_04.zip").exists());
		// The freshly drawn first row now hides the not-installed mark and shows the installed
		// flag.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.setting_txt_right).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.flag).getVisibility());

		// The title's back button returns the new list to the plan screen.
		select.titleView.goBackLayout.performClick();
		assertTrue(select.isFinishing());
		ShadowActivity shadow = shadowOf(select);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("ciku_04", shadow.getResultIntent().getStringExtra("ciku"));
		// Robolectric does not deliver results by itself, so the test hands the catalogue's result
		// to the plan screen, which then shows the new list's name.
		shadowOf(plan).receiveResult(new Intent(plan, ActivitySelectDb.class), Activity.RESULT_OK, shadow.getResultIntent());
		assertEquals("旅行英语", ((TextView) plan.findViewById(R.id.ac_setting_select_db_txt)).getText().toString());
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
		ActivitySelectDb select = openCatalogue(Robolectric.buildActivity(ActivityWordPlan.class).setup().get());
		NetJobsSupport.StalledDownload stalled = new NetJobsSupport.StalledDownload(2000);
		// The download goes to the stalled server through BackendServer.PROPERTY; the test waits
		// for its connection and for the dialog to reach 50 before cancelling.
		System.setProperty(BackendServer.PROPERTY, stalled.address());

		// No row view is passed, so the click handling works from the position alone.
		select.listView.performItemClick(null, 0, 0);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(stalled.connected.await(5, TimeUnit.SECONDS));
		waitFor(() -> progress.getProgress() == 50);
		// On this progress dialog, the positive button is the cancel.
		progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The cancel's main-thread work runs before the rest of the body is released.
		ShadowLooper.idleMainLooper();
		stalled.release();

		// The rest of the body arrives, yet nothing is kept and nothing is unzipped or reported.
		File temp = new File(FileUtil.getTempDir());
		waitFor(() -> !progress.isShowing() && temp.list().length == 0);
		// The sleep and looper run give any late completion work time to act, so the
		// empty-directory, no-toast and no-install checks would catch it.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(0, temp.list().length);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(new File(FileUtil.getDatabaseDir() + "ciku_04").exists());
	}

	@Test
	public void longPressOffersTheMissingListOrItsAudio() throws Exception {
		ActivitySelectDb select = openCatalogue(Robolectric.buildActivity(ActivityWordPlan.class).setup().get());
		ListView list = select.listView;

		// Not installed: the list download.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertEquals("下载词库", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Installed, its audio pack not yet present: the audio download, handed to ServiceDownload.
		LearnSupport.copyCiku04Database();
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		assertEquals("下载发音", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		// The confirmed audio download is handed to ServiceDownload with the list's Ciku as a
		// parcelable extra carrying its audio URL.
		Intent service = shadowOf(select).getNextStartedService();
		assertEquals(ServiceDownload.class.getName(), service.getComponent().getClassName());
		Ciku ciku = service.getParcelableExtra("ciku");
		assertEquals("ciku_04", ciku.dbName);
		assertTrue(ciku.audioUrl.endsWith("/download/audio/ciku_04_audio.zip"));

		// Installed without an audio pack: nothing to offer, the long press is not consumed.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
	}
}

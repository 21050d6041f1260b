/*
 * Drives the wallpaper library screen in Robolectric against a BackendServer started fresh in each
 * setUp and stopped in tearDown. The tests switch the connectivity shadow between no network and
 * wifi. They then tap or long-press the grid and check the preferences wallpaper_kind and
 * wallpaper_path, the file downloaded into the images directory, and the bitmap the shadow
 * WallpaperManager holds.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.valbelix.beidanci.entity.WallpaperSettings;
import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** J19: the wallpaper library (ActivityWallpaperLib) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperLibJobTest {
	private BackendServer server;
	private Context app;
	private ConnectivityManager cm;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		server = BackendServer.start(0);
		app = RuntimeEnvironment.getApplication();
		cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls the adapter instead of waiting a fixed time because the list fills asynchronously.
	 * Three entries means the built-in wallpaper plus two online ones, since offline only the
	 * built-in one (count 1) appears. The final idle runs main-looper work posted on the way, so
	 * the grid has children to click.
	 */
	private ActivityWallpaperLib openLoaded() throws Exception {
		ActivityWallpaperLib lib = Robolectric.buildActivity(ActivityWallpaperLib.class).setup().get();
		NetJobsSupport.waitFor(() -> lib.adapter.getCount() == 3);
		ShadowLooper.idleMainLooper();
		return lib;
	}

	@Test
	public void listsTheOnlineWallpapersDownloadsATappedOneAndSetsTheBuiltInAsSystemWallpaper() throws Exception {
		// No network: only the built-in wallpaper, and the loading dialog closes.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityWallpaperLib offline = Robolectric.buildActivity(ActivityWallpaperLib.class).setup().get();
		// Offline the count never grows past 1, so the closed dialog is what marks the load as
		// finished.
		NetJobsSupport.waitFor(() -> !offline.progressDialog.isShowing());
		assertEquals(1, offline.adapter.getCount());

		NetJobsSupport.wifi(cm);
		ActivityWallpaperLib lib = openLoaded();
		GridView grid = (GridView) lib.findViewById(R.id.gridview);
		// Position 0 is the built-in wallpaper, so position 1 is the first online one, and its url
		// points at the local server.
		WallpaperSettings online = lib.adapter.getWallpaper(1);
		assertEquals(server.address() + "/files/wallpaper/forest.png", online.url);

		shadowOf(grid).performItemClick(1);
		// Passing 2 as the default keeps an unset key from matching; kind 3 appears only once the
		// download is done and the wallpaper is stored as selected.
		NetJobsSupport.waitFor(() -> PrefUtils.getInt(app, "wallpaper_kind", 2) == 3);
		assertEquals(AppUtils.hash(online.url), PrefUtils.getString(app, "wallpaper_path", null));
		// The download is saved under the hash of its url in the images directory, and its length
		// shows that the whole served file arrived.
		assertEquals(1566, new File(FileUtil.getImagesDir() + AppUtils.hash(online.url)).length());

		grid.getChildAt(0).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the long-press menu must be the set-as-system-wallpaper entry before it is
		// clicked.
		assertEquals(lib.getString(R.string.wp_set_sys_wp), menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void aDownloadWithoutNetworkSelectsNothingAndADownloadedOneIsSelectedAtOnce() throws Exception {
		ActivityWallpaperLib lib = openLoaded();
		GridView grid = (GridView) lib.findViewById(R.id.gridview);
		// The path is read while still online; this wallpaper has not been downloaded yet.
		String path = lib.adapter.getWallpaper(2).wallpaperPath;
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(grid).performItemClick(2);
		// Any posted work runs before the check, so a kind still at 2 and no file prove that the
		// offline tap selected nothing.
		ShadowLooper.idleMainLooper();
		assertEquals(2, PrefUtils.getInt(app, "wallpaper_kind", 2));
		assertFalse(new File(FileUtil.getImagesDir() + path).exists());

		// Once on disk, a tap selects it without a download and closes the library.
		new File(FileUtil.getImagesDir() + path).createNewFile();
		// No idling here: a wallpaper already on disk is stored and the screen finishes within the
		// click itself.
		shadowOf(grid).performItemClick(2);
		assertEquals(path, PrefUtils.getString(app, "wallpaper_path", null));
		assertTrue(lib.isFinishing());
	}
}

/*
 * Tests splash images. NetJobsSupport.updateFromMainScreen runs ServiceUpdateData as the main
 * screen would and returns non-null when the service was started. The images and SplashDatabase
 * entries it stores then decide what ActivitySplash shows at the next launch. setUp sets the guide
 * and word-plan flags, takes the launcher intent used to start the splash, and starts a
 * BackendServer. The first test covers a failed fetch, a successful one and the timed hand-off to
 * ActivityMain. The second covers removal of files no entry names, and skipping an expired entry.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.NetJobsSupport.updateFromMainScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbelix.beidanci.database.SplashDatabase;
import com.valbelix.beidanci.entity.SplashAd;
import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.CacheHelper;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** J16: the splash images, fetched by ServiceUpdateData and shown by the next start. */
@RunWith(RobolectricTestRunner.class)
public class J16SplashUpdateTest {
	private BackendServer server;
	private Application app;
	private Intent launcher;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		PrefUtils.putBoolean(app, "show_guide_welcome", true);
		PrefUtils.putBoolean(app, "setting_word_plan", true);
		launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		server = BackendServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(BackendServer.PROPERTY);
	}

	@Test
	public void mainScreenFetchesTheSplashImageThatTheNextStartShowsForOneAndAHalfSeconds() throws Exception {
		// The server is down at the first start: the service still stops, and as nothing was
		// stored the next start asks again.
		String address = server.address();
		// The server is stopped but its address is kept through the property, so the request fails
		// instead of reaching another server.
		server.stop();
		System.setProperty(BackendServer.PROPERTY, address);
		assertNotNull(updateFromMainScreen());
		// The -1 default shows that no update time was stored, which is why the next start asks
		// again; with no image, the splash finishes at once.
		assertEquals(-1, CacheHelper.getInstance(app).getLong("splash_last_update_time", -1));
		assertTrue(Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get().isFinishing());

		server = BackendServer.start(0);
		assertNotNull(updateFromMainScreen());
		// The fetched image is stored under its own name in the splash directory, byte for byte
		// equal to the server's.
		assertArrayEquals(Files.readAllBytes(new File(AppTestSupport.SERVER_DATA, "splash/dawn.png").toPath()),
				Files.readAllBytes(new File(FileUtil.getSplashscreenDir() + "dawn.png").toPath()));
		// Once a day.
		assertNull(updateFromMainScreen());

		// The uptime is read before setup because setup itself moves the clock forward.
		long created = SystemClock.uptimeMillis();
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
		ImageView view = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(360, shown.getWidth());
		assertEquals(640, shown.getHeight());
		// The clock moves on only as the test says (setup moves it too): 1.5 s after onCreate.
		shadowOf(Looper.getMainLooper()).idleFor(created + 1499 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertFalse(splash.isFinishing());
		// One more millisecond reaches 1500 ms after onCreate, when the splash finishes and starts
		// ActivityMain.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyNamedImagesAreKeptAndOnlyACurrentEntryIsShown() throws Exception {
		// initStorage creates the storage directories so the stale file can be placed in the
		// splash directory.
		FileUtil.initStorage();
		File stale = new File(FileUtil.getSplashscreenDir() + "old.png");
		Files.copy(new File(AppTestSupport.SERVER_DATA, "splash/dawn.png").toPath(), stale.toPath());
		updateFromMainScreen();
		// A file that no fetched entry names is deleted during the update, while the named image
		// stays.
		assertFalse(stale.exists());
		assertTrue(new File(FileUtil.getSplashscreenDir() + "dawn.png").exists());

		// The entry's time is over: the splash goes straight on.
		SplashDatabase db = SplashDatabase.getInstance(app);
		SplashAd ad = db.getAllSplashScreens().get(0);
		// endTime is in seconds; one second before now makes the entry expired, so the splash
		// shows nothing and finishes.
		ad.endTime = (int) (System.currentTimeMillis() / 1000) - 1;
		db.saveSplashScreen(ad);
		assertTrue(Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get().isFinishing());
	}
}

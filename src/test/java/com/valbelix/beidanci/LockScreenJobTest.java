/*
 * Drives ActivityScreen under Robolectric and checks what the lock screen shows: clock and date
 * text from TimeUtils, a battery line driven by ACTION_BATTERY_CHANGED broadcasts, a wallpaper
 * chosen from preferences, and the first-use GuideView. setUp resets stored state and runs
 * AppStartup.init before each test, so every test starts from a fresh install. The helpers build
 * the screen, read its views, send it battery broadcasts and write test images. The first test
 * also checks that pausing the screen adds its shown time to the "day_time" preference and that
 * the guide is not added again on a second launch.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.TimeUtils;
import com.valbelix.beidanci.view.GuideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

/**
 * J5: the lock-screen window: clock, date, battery state, wallpaper, first-use guide, time shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Resets stored state before AppStartup.init runs, so init always sees a fresh install.
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		AppStartup.init(app);
	}

	/**
	 * Starts the screen as it is started from outside an activity, with FLAG_ACTIVITY_NEW_TASK;
	 * setup() runs it through create, start and resume so its views are laid out.
	 */
	private ActivityController<ActivityScreen> show() {
		Intent intent = new Intent(app, ActivityScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return Robolectric.buildActivity(ActivityScreen.class, intent).setup();
	}

	/**
	 * Throws ClassCastException if the wallpaper view holds anything but a BitmapDrawable, so a
	 * wrong drawable fails the test at once.
	 */
	private Bitmap wallpaper(ActivityScreen screen) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.screen_wallpaper)).getDrawable()).getBitmap();
	}

	/**
	 * Looks only at the direct children of R.id.root; null means no GuideView was added, which the
	 * last check of the first test relies on.
	 */
	private GuideView guide(ActivityScreen screen) {
		ViewGroup root = (ViewGroup) screen.findViewById(R.id.root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof GuideView) {
				return (GuideView) root.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * The extra keys are BatteryManager's status, level and scale; idling the main looper lets the
	 * screen's receiver run before the caller asserts. The percent is level over scale, so 45 of
	 * 50 shows 90%.
	 */
	private void battery(int status, int level, int scale) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status)
				.putExtra("level", level).putExtra("scale", scale));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Writes an all-black RGB PNG through AWT ImageIO; only its width matters, to tell it apart
	 * from the 360-pixel fallback.
	 */
	private File png(String path, int width, int height) throws Exception {
		File file = new File(path);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/**
	 * On xhdpi a 360x640 dp screen is 720x1280 pixels; native graphics mode gives real layout
	 * sizes and decoded bitmaps.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLockScreenShowsClockBatteryWallpaperAndTheGuideOnceAndCountsItsTime() throws Exception {
		// Seeds the shown-time total at 1000 ms so the pause check can see at least the 50 ms
		// slept added to it.
		PrefUtils.putLong(app, "day_time", 1000L);
		ActivityController<ActivityScreen> controller = show();
		ActivityScreen screen = controller.get();

		long now = TimeUtils.now();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		assertEquals(TimeUtils.format("HH:mm", now), ((TextView) screen.findViewById(R.id.screen_time)).getText().toString());
		// Calendar months count from 0, hence the +1: the expected text is month, 月, day, 日, a
		// space, then the weekday from TimeUtils.
		assertEquals((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 "
				+ TimeUtils.formatWeekday(app, now), ((TextView) screen.findViewById(R.id.screen_date)).getText().toString());

		// Charging at 45 of 50 must show 90%.
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 45, 50);
		TextView batteryText = (TextView) screen.findViewById(R.id.battery_txt);
		assertEquals(View.VISIBLE, batteryText.getVisibility());
		assertEquals("正在充电，90%", batteryText.getText().toString());
		// Drawn whole on a 720x1280 screen, under the date and above the word card.
		int[] date = new int[2];
		int[] line = new int[2];
		int[] card = new int[2];
		screen.findViewById(R.id.screen_date).getLocationOnScreen(date);
		batteryText.getLocationOnScreen(line);
		// shownCard returns the card whose left edge is 0; a null there would throw here.
		LockSupport.shownCard(screen).getLocationOnScreen(card);
		assertTrue(batteryText.getHeight() > 0);
		assertTrue(line[1] >= date[1] + screen.findViewById(R.id.screen_date).getHeight());
		assertTrue(line[1] + batteryText.getHeight() <= card[1]);

		Bitmap wallpaper = wallpaper(screen);
		assertNotNull(wallpaper);
		// No wallpaper is chosen yet, and 360 is the width the second test gets from the bundled
		// asset.
		assertEquals(360, wallpaper.getWidth());

		GuideView guide = guide(screen);
		assertNotNull(guide);
		// Two taps on the next button step through the guide and hide it.
		guide.findViewById(R.id.guide_next).performClick();
		guide.findViewById(R.id.guide_next).performClick();
		assertEquals(View.GONE, guide.getVisibility());

		// The app reads the wall clock, so the screen stays shown for real time.
		Thread.sleep(50);
		// Pausing is where the shown time is added: 1000 seeded plus at least 50 ms slept gives at
		// least 1050.
		controller.pause();
		assertTrue(PrefUtils.getLong(app, "day_time", 0L) >= 1050L);

		// A second launch must add no GuideView, so having finished the guide once is remembered.
		assertNull(guide(show().get()));
	}

	@Test
	public void theWallpaperComesFromTheStoredFileOrImagesFolderElseFromTheBundledAsset() throws Exception {
		PrefUtils.putBoolean(app, "show_guide_launcher", true);
		// Kind 1 stores an absolute file path; the 30-pixel width proves that file was loaded.
		File file = png(app.getFilesDir() + "/own.png", 30, 20);
		PrefUtils.putInt(app, "wallpaper_kind", 1);
		PrefUtils.putString(app, "wallpaper_path", file.getPath());
		assertEquals(30, wallpaper(show().get()).getWidth());

		// With the stored file gone the screen falls back to the 360-pixel bundled asset instead
		// of failing.
		file.delete();
		assertEquals(360, wallpaper(show().get()).getWidth());

		// Storage is set up before getImagesDir is used; the file name is appended straight to the
		// folder path it returns.
		FileUtil.initStorage();
		png(FileUtil.getImagesDir() + "abc123", 40, 20);
		// Kind 3 stores only a file name, looked up in the images folder; the 40-pixel width tells
		// it apart from both earlier images.
		PrefUtils.putInt(app, "wallpaper_kind", 3);
		PrefUtils.putString(app, "wallpaper_path", "abc123");
		assertEquals(40, wallpaper(show().get()).getWidth());
	}

	@Test
	public void theBatteryTextShowsOnlyWhileChargingOrFull() {
		PrefUtils.putBoolean(app, "show_guide_launcher", true);
		ActivityScreen screen = show().get();
		TextView batteryText = (TextView) screen.findViewById(R.id.battery_txt);
		battery(BatteryManager.BATTERY_STATUS_FULL, 50, 50);
		assertEquals(View.VISIBLE, batteryText.getVisibility());
		// Full at 50 of 50 shows 100%; this text has a space after the comma, unlike the charging
		// text.
		assertEquals("电已充满， 100%", batteryText.getText().toString());
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 20, 100);
		// Discharging hides the line with INVISIBLE, not GONE, so it keeps its place in the
		// layout.
		assertEquals(View.INVISIBLE, batteryText.getVisibility());
	}
}

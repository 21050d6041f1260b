/*
 * Follows the start of the app from the launcher Intent. ActivitySplash finishes and starts either
 * the welcome guide or ActivityMain, depending on the show_guide_welcome flag. Passing the guide's
 * last page stores that flag and opens the main screen on its first run. Building ActivityMain the
 * first time installs the bundled databases and creates today's word list. launch checks that the
 * splash finishes and returns the Intent it started for the next step.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
	}

	private Intent launch(Class<?> expected) {
		// The package's launcher Intent is what the home screen would send, so the manifest's
		// launcher entry is exercised as well.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valbelix.beidanci");
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
		// The splash finishes itself once it has chosen a target, and the next started Intent
		// shows which one it chose.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void freshInstallShowsTheWelcomeGuideThenTheMainScreen() {
		ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class, launch(ActivityWelcome.class)).setup().get();
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewpager);
		// Jumps to the last guide page and lets the pager lay it out.
		guide.setCurrentItem(guide.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		// The pager keeps neighbouring pages as children too, so the loop clicks whichever start
		// button is visible instead of assuming a child index.
		for (int i = 0; i < guide.getChildCount(); i++) {
			View start = guide.getChildAt(i).findViewById(R.id.fragment_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		// Passing the guide stores this flag, which sets the splash's target on the next start.
		assertTrue(PrefUtils.getBoolean(welcome, "show_guide_welcome", false));
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());

		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, main).setup().get();
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// There are four main pages, and the first run lands on the last of them.
		assertEquals(4, pager.getAdapter().getCount());
		// First run: the plan screen opens over the settings page.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(ActivityWordPlan.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartGoesFromTheSplashToTheMainScreen() {
		// With the guide flag already stored, the splash skips the welcome guide.
		PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_guide_welcome", true);
		launch(ActivityMain.class);
	}

	@Test
	public void firstRunSetupInstallsTheBundledDatabasesAndMakesTodaysList() {
		// Before any screen runs, the word-list file is absent; building ActivityMain puts both
		// database files in place and fills today's list.
		assertFalse(new File(FileUtil.getDatabaseDir() + "ciku_03").exists());
		Robolectric.buildActivity(ActivityMain.class).setup();
		assertTrue(new File(FileUtil.getDatabaseDir() + "Beidanci").length() > 0);
		assertTrue(new File(FileUtil.getDatabaseDir() + "ciku_03").length() > 0);
		assertTrue(AppStartup.getDayList(RuntimeEnvironment.getApplication()).length > 0);
	}
}

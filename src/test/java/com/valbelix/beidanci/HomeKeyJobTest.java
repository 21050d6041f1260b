/*
 * Tests the home-key lock. ActivityHomeKey reports whether this app answers HOME and which
 * launcher was picked. ActivityLauncher lists the other HOME launchers to pick from and, when
 * started by HOME, hands on to the picked one. The helpers fake the package manager: launcher()
 * installs a package and builds its ResolveInfo, self() builds this app's entry, and
 * homeLaunchers() registers them in order as the answers to the HOME intent. The pick is kept in
 * the "launcher_default_package" and "launcher_default_activity" preferences, which the tests set
 * or read directly.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * J8: the home-key lock: this app as HOME, the pick of the real launcher and the hand-off to it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyJobTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
	}

	private static Intent home() {
		// The HOME intent is registered in homeLaunchers and is also used to start
		// ActivityLauncher as HOME would, so both places build it here and carry the same action
		// and categories.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
	}

	private ResolveInfo launcher(String packageName, String label) {
		ApplicationInfo application = new ApplicationInfo();
		application.packageName = packageName;
		// The label set here is what the settings screen later shows for the picked launcher, for
		// example "Other Home".
		application.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = application;
		// Installing the package lets the code find it by name, whereas "com.example.gone" in the
		// third test is never installed.
		shadowOf(app.getPackageManager()).installPackage(info);
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = packageName;
		// The activity name is the package plus ".Home"; after a pick, "launcher_default_activity"
		// holds this value.
		resolve.activityInfo.name = packageName + ".Home";
		resolve.activityInfo.applicationInfo = application;
		return resolve;
	}

	/** The HOME launchers, the one that answers HOME first. */
	private void homeLaunchers(ResolveInfo... launchers) {
		// Order matters: the first entry is the one that answers HOME, so self() first shows the
		// lock as on, while another launcher first shows it as off.
		shadowOf(app.getPackageManager()).setResolveInfosForIntent(home(), Arrays.asList(launchers));
	}

	/**
	 * This app's own HOME entry points at ActivityLauncher, the activity that receives the HOME
	 * intent.
	 */
	private ResolveInfo self() {
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = app.getPackageName();
		resolve.activityInfo.name = ActivityLauncher.class.getName();
		resolve.activityInfo.applicationInfo = app.getApplicationInfo();
		return resolve;
	}

	@Test
	public void pickingTheRealLauncherThenHomeHandsOnToIt() {
		// Three launchers are registered, but the picker lists only two because this app's own
		// entry is left out; item 1 is then "com.example.other".
		homeLaunchers(self(), launcher("com.example.home", "Example Home"), launcher("com.example.other", "Other Home"));
		ActivityController<ActivityHomeKey> homeKey = Robolectric.buildActivity(ActivityHomeKey.class).setup();
		assertEquals("已锁定Home键", text(homeKey.get(), R.id.ac_setting_locked));
		assertEquals("还没有选择桌面", text(homeKey.get(), R.id.ac_setting_default_home));

		homeKey.get().findViewById(R.id.ac_setting_select_home).performClick();
		Intent select = shadowOf(homeKey.get()).getNextStartedActivity();
		assertEquals(3, select.getIntExtra("from", 0));
		// The picker is built from the exact intent that the settings screen started, so it sees
		// the "from" extra of 3.
		ActivityLauncher picker = Robolectric.buildActivity(ActivityLauncher.class, select).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		// The picker's list is filled by work posted to the main looper, so the looper is run
		// before the rows are counted.
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		// Clicking a row saves both the package and the activity of that launcher and closes the
		// picker.
		shadowOf(list).performItemClick(1);
		assertEquals("com.example.other", PrefUtils.getString(app, "launcher_default_package", null));
		assertEquals("com.example.other.Home", PrefUtils.getString(app, "launcher_default_activity", null));
		assertTrue(picker.isFinishing());

		// Pausing and resuming makes the settings screen read the saved pick again, so its label
		// changes from the "not chosen" text to "Other Home".
		homeKey.pause().resume();
		assertEquals("Other Home", text(homeKey.get(), R.id.ac_setting_default_home));

		// Only create() runs: that is enough for the hand-off, which starts the saved component,
		// moves the task to the back and finishes.
		ActivityLauncher onHome = Robolectric.buildActivity(ActivityLauncher.class, home()).create().get();
		Intent handedOn = shadowOf(onHome).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.other", "com.example.other.Home"), handedOn.getComponent());
		assertTrue(shadowOf(onHome).isTaskMovedToBack());
		assertTrue(onHome.isFinishing());
	}

	@Test
	public void homeOnlyFinishesWhileTheLockScreenRuns() {
		PrefUtils.putString(app, "launcher_default_package", "com.example.other");
		PrefUtils.putString(app, "launcher_default_activity", "com.example.other.Home");
		// ActivityScreen.isRunning is a static flag; while it is set, HOME only finishes
		// ActivityLauncher and starts no launcher, even though one is saved.
		ActivityScreen.isRunning = true;
		ActivityLauncher onHome = Robolectric.buildActivity(ActivityLauncher.class, home()).create().get();
		assertNull(shadowOf(onHome).getNextStartedActivity());
		assertTrue(onHome.isFinishing());
	}

	@Test
	public void anotherDefaultHomeShowsUnlockedAndAnUninstalledLauncherIsForgotten() {
		// Another launcher answers HOME first, so the lock reads as off.
		homeLaunchers(launcher("com.example.home", "Example Home"), self());
		// The saved pick names a package that was never installed, so it is reset to an empty
		// string and the label falls back to the "not chosen" text.
		PrefUtils.putString(app, "launcher_default_package", "com.example.gone");
		PrefUtils.putString(app, "launcher_default_activity", "com.example.gone.Home");
		ActivityHomeKey homeKey = Robolectric.buildActivity(ActivityHomeKey.class).setup().get();
		assertEquals("未锁定Home键", text(homeKey, R.id.ac_setting_locked));
		assertEquals("还没有选择桌面", text(homeKey, R.id.ac_setting_default_home));
		assertEquals("", PrefUtils.getString(app, "launcher_default_package", null));
	}
}

/*
 * Checks the More settings screen and the About screen. Rows start activities or services, flip
 * the app_on preference, show toasts for the update check and for rating, and pass asset page URLs
 * in the intent_url extra. Robolectric only records an activity started by a click and does not
 * launch it. Each test reads the recorded Intent from the shadow and, where it needs to go
 * further, builds the next activity from that Intent.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J28: more settings (ActivitySettingMore) and about (ActivityAbout). */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreJobTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndRatesInTheMarket() {
		ActivitySettingMore more = Robolectric.buildActivity(ActivitySettingMore.class).setup().get();
		more.findViewById(R.id.ac_setting_about).performClick();
		// The recorded Intent is handed to buildActivity so that ActivityAbout gets the same
		// extras it would get on a device.
		Intent aboutIntent = shadowOf(more).getNextStartedActivity();
		assertEquals(ActivityAbout.class.getName(), aboutIntent.getComponent().getClassName());

		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, aboutIntent).setup().get();
		assertEquals("背单词锁屏 2.0", ((TextView) about.findViewById(R.id.ac_setting_version)).getText().toString());

		about.findViewById(R.id.ac_setting_checkupdate).performClick();
		// The update check posts its toast, so the looper runs before the latest toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.ac_setting_judge).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.valbelix.beidanci"), market.getData());
	}

	@Test
	public void withoutAMarketRatingShowsAToast() {
		// checkActivities(true) makes the shadow application throw when no registered activity
		// resolves an Intent, so the market Intent fails here and the toast path runs.
		shadowOf(app).checkActivities(true);
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		about.findViewById(R.id.ac_setting_judge).performClick();
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theRowsSwitchTheLockScreenCheckForUpdatesAndOpenTheirScreens() {
		ActivitySettingMore more = Robolectric.buildActivity(ActivitySettingMore.class).setup().get();
		// Services started while the screen was being set up are cleared, so getNextStartedService
		// returns the one each click starts.
		shadowOf(app).clearStartedServices();
		more.findViewById(R.id.ac_setting_on).performClick();
		// A fresh install leaves the app on: the row click turns it off and starts SWITCH_OFF,
		// then the switch itself turns it back on and starts SWITCH_ON.
		assertFalse(PrefUtils.getBoolean(app, "app_on", true));
		assertEquals("com.valbelix.beidanci.SWITCH_OFF", shadowOf(app).getNextStartedService().getAction());
		more.findViewById(R.id.switch_on).performClick();
		assertTrue(PrefUtils.getBoolean(app, "app_on", false));
		assertEquals("com.valbelix.beidanci.SWITCH_ON", shadowOf(app).getNextStartedService().getAction());

		more.findViewById(R.id.ac_setting_checkupdate).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.ac_setting_share).performClick();
		assertEquals(ActivityShareAccount.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.ac_setting_word_correct).performClick();
		// The word-correction and stability rows are told apart only by their intent_url extra,
		// which points into the app's bundled assets.
		assertEquals("file:///android_asset/html/tiaocuo/tiaocuo.html", shadowOf(more).getNextStartedActivity().getStringExtra("intent_url"));
		more.findViewById(R.id.ac_setting_stable).performClick();
		assertEquals("file:///android_asset/html/stable/stable.html", shadowOf(more).getNextStartedActivity().getStringExtra("intent_url"));
	}
}

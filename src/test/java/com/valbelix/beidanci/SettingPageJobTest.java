/*
 * Tests the settings page of ActivityMain by clicking its rows and dialogs and reading back
 * preferences, summary texts and started Intents. A later screen must follow what was stored, so
 * the first test builds ActivityScreen and checks its cards against the choices just made.
 * openSettings builds the activity and runs the main looper so that first-run work, such as the
 * unlock-count dialog, has happened. Tests that change stored values after opening use pause and
 * resume to make the page read them again.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.ScreenView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J20: the settings page (page 3 of ActivityMain, FragmentSetting). */
@RunWith(RobolectricTestRunner.class)
public class SettingPageJobTest {
	private Context app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
	}

	/** The main screen on its first run, which shows the settings page. */
	private ActivityController<ActivityMain> openSettings() {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
		// Idling runs the page's posted first-run work, including the dialog that the first test
		// takes as the latest AlertDialog.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	@Test
	public void theSwitchesAndDialogsStoreTheLockScreenOptionsAndTheCardsFollowThem() {
		ActivityMain main = openSettings().get();
		// The first visit opens the unlock-count dialog by itself: 1, 3, 5 or 10 words.
		AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 is the third choice, so 5 is stored and the summary follows it.
		shadowOf(unlock).clickOnItem(2);
		assertEquals(5, PrefUtils.getInt(app, "unlock_mode", 1));
		assertEquals("每次解锁背 5 个单词", text(main, R.id.ac_setting_unlock_mode_txt));

		// Both toggles start from the fresh-install values: interpretation goes from off to on,
		// and vibration goes from on to off.
		main.findViewById(R.id.ac_setting_interpretation).performClick();
		assertTrue(PrefUtils.getBoolean(app, "show_interpretation", false));
		main.findViewById(R.id.switch_vibrator).performClick();
		assertFalse(PrefUtils.getBoolean(app, "vibrator", true));

		main.findViewById(R.id.ac_setting_sent).performClick();
		// Index 2 of the sentence dialog is stored as it stands and shows both languages.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, PrefUtils.getInt(app, "show_sent_index", 0));
		assertEquals("显示双语例句", text(main, R.id.ac_setting_sent_txt));

		// The lock screen: five cards plus the unlock dot, meaning and both example sentences shown.
		ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class).create().get();
		ScreenView cards = (ScreenView) screen.findViewById(R.id.screen_view);
		assertEquals(6, cards.dotSwitchView.dotNum);
		assertEquals(View.VISIBLE, cards.findViewById(R.id.word_interpretation).getVisibility());
		assertEquals(View.VISIBLE, cards.findViewById(R.id.word_sent_en).getVisibility());
		assertEquals(View.VISIBLE, cards.findViewById(R.id.word_sent_cn).getVisibility());
	}

	@Test
	public void eachRowOpensItsScreenAndSeenBadgesHide() {
		ActivityController<ActivityMain> controller = openSettings();
		ActivityMain main = controller.get();
		// Intents recorded during setup, such as the first-run plan screen, are dropped so that
		// each click's Intent comes off the queue in order.
		shadowOf(main).clearNextStartedActivities();
		Object[][] rows = {
				{R.id.ac_setting_plan, ActivityWordPlan.class},
				{R.id.ac_setting_select_wallpaper, ActivitySelectWallpaper.class},
				{R.id.ac_setting_lock_home, ActivityHomeKey.class},
				{R.id.ac_setting_follow, ActivityFollow.class},
				{R.id.ac_setting_daily_notif, ActivityNotifSetting.class},
				{R.id.ac_setting_more, ActivitySettingMore.class},
				{R.id.ac_setting_support_dev, ActivityWebViewInternal.class}};
		// After the loop, started still holds the last Intent, from the support row, and that is
		// the one whose intent_url is checked.
		Intent started = null;
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
		}
		assertEquals("file:///android_asset/html/support/support.html", started.getStringExtra("intent_url"));

		// Both badges still show at this point; pause and resume make the page re-read the visits
		// just made and hide them.
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_new_home).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_new_support).getVisibility());
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.setting_new_home).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.setting_new_support).getVisibility());
	}

	@Test
	public void summariesShowTheStoredTimeAndPlanAndAnOutOfRangeOrderIsReset() {
		// These are stored before the page opens so its first bind reads them; hour 7 and minute 5
		// show as 07:05, padded to two digits.
		PrefUtils.putInt(app, "notif_time_hour", 7);
		PrefUtils.putInt(app, "notif_time_minute", 5);
		// Order 4 is out of range and is written back as 1, and word_everyday -1 makes the plan
		// summary end with the unlimited-count wording.
		PrefUtils.putInt(app, "order", 4);
		PrefUtils.putInt(app, "word_everyday", -1);
		ActivityController<ActivityMain> controller = openSettings();
		ActivityMain main = controller.get();
		assertEquals("每天07:05", text(main, R.id.ac_setting_daily_notif_txt));
		assertEquals(1, PrefUtils.getInt(app, "order", 0));
		String plan = text(main, R.id.ac_setting_word_plan_txt);
		assertTrue(plan, plan.endsWith(app.getResources().getStringArray(R.array.order)[1] + "，不限数量"));

		// A chosen list that the catalogue has no record of has no audio to offer.
		BeidanciDatabase.getInstance(app).execute("DELETE FROM table_name WHERE name = 'ciku_03'");
		// Pause then resume makes the page rebuild its summaries now that the catalogue row is
		// gone.
		controller.pause().resume();
		assertEquals("暂无发音资源", text(main, R.id.ac_setting_download_audio_txt));
	}
}

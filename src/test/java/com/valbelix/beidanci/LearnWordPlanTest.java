/*
 * Tests the word plan screen, ActivityWordPlan. setUp installs a fresh app plus ciku_04 so a
 * second list can be chosen. pick taps a plan row and an item of the select dialog it opens, and
 * openFromSettings reaches the plan through page 3 of the main screen. A changed plan is saved or
 * dropped through a dialog on back. Saving stores the list, order and daily count, zeroes the
 * day's progress values and makes a new day list. An unchanged plan closes without a dialog, and
 * on the first run the title's save button stores the plan at once.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.pressDialogButton;
import static com.valbelix.beidanci.AppTestSupport.text;
import static com.valbelix.beidanci.LearnSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.view.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** J14: the word plan (ActivityWordPlan). */
@RunWith(RobolectricTestRunner.class)
public class LearnWordPlanTest {

	@Before
	public void setUp() throws Exception {
		LearnSupport.install();
		LearnSupport.installCiku04();
	}

	/** Picks a row of the select dialog a plan row opens. */
	private static void pick(ActivityWordPlan plan, int row, int item) {
		plan.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static ActivityWordPlan openFromSettings() {
		ActivityMain main = LearnSupport.startMain();
		main.findViewById(R.id.tab_setting).performClick();
		LearnSupport.page(main, 3).findViewById(R.id.ac_setting_plan).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityWordPlan.class, intent).setup().get();
	}

	@Test
	public void changedPlanIsSavedOnBackAndMakesTheNewDayList() {
		// Non-zero progress values, so the zeroes checked after saving show that saving resets
		// them.
		PrefUtils.putInt(app(), "today_id", 33);
		PrefUtils.putInt(app(), "offset_everyday", 5);
		PrefUtils.putInt(app(), "learning_today_index", 4);
		ActivityWordPlan plan = openFromSettings();
		assertEquals("四级核心词汇", text(plan, R.id.ac_setting_select_db_txt));
		assertEquals("随机顺序", text(plan, R.id.ac_setting_select_order_txt));
		// The defaults of a fresh install: list ciku_03 and 30 words a day.
		assertEquals("30", text(plan, R.id.ac_setting_select_count_txt));

		pick(plan, R.id.ac_setting_select_order, 0);
		assertEquals("字母顺序", text(plan, R.id.ac_setting_select_order_txt));
		// Count items map to daily counts: item 0 is 10, item 2 is 50 (first-run test), item 4 is
		// unlimited.
		pick(plan, R.id.ac_setting_select_count, 0);
		assertEquals("10", text(plan, R.id.ac_setting_select_count_txt));
		plan.findViewById(R.id.ac_setting_select_db).performClick();
		// The list chooser is started for a result and is given the current list.
		ShadowActivity.IntentForResult select = shadowOf(plan).getNextStartedActivityForResult();
		assertEquals(ActivitySelectDb.class.getName(), select.intent.getComponent().getClassName());
		assertEquals("ciku_03", select.intent.getStringExtra("ciku"));
		// The result only changes what is shown: the "ciku" preference keeps ciku_03 until the
		// plan is saved.
		shadowOf(plan).receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("ciku", "ciku_04"));
		assertEquals("旅行英语", text(plan, R.id.ac_setting_select_db_txt));
		assertEquals("ciku_03", PrefUtils.getString(app(), "ciku", "ciku_03"));

		((TitleView) plan.findViewById(R.id.title)).goBackLayout.performClick();
		pressDialogButton(DialogInterface.BUTTON_POSITIVE); // save
		pressDialogButton(DialogInterface.BUTTON_POSITIVE); // OK
		// Saving stores the new list, order 0 and ten a day, and zeroes today_id, offset_everyday,
		// learning_today_index and day_first.
		assertTrue(plan.isFinishing());
		assertEquals("ciku_04", PrefUtils.getString(app(), "ciku", null));
		assertEquals(0, PrefUtils.getInt(app(), "order", -1));
		assertEquals(10, PrefUtils.getInt(app(), "word_everyday", -1));
		assertEquals(0, PrefUtils.getInt(app(), "today_id", -1));
		assertEquals(0, PrefUtils.getInt(app(), "offset_everyday", -1));
		assertEquals(0, PrefUtils.getInt(app(), "learning_today_index", -1));
		assertEquals(0, PrefUtils.getInt(app(), "day_first", -1));
		// The new day list is the first ten ids of the new list, 1 to 10.
		assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}, AppStartup.getDayList(app()));
	}

	@Test
	public void discardOnBackKeepsTheOldPlan() {
		String dayList = PrefUtils.getString(app(), "day_list", null);
		ActivityWordPlan plan = openFromSettings();
		pick(plan, R.id.ac_setting_select_count, 4);
		assertEquals("不限数量", text(plan, R.id.ac_setting_select_count_txt));

		// The hardware back key asks the same save question as the title's back button.
		plan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pressDialogButton(DialogInterface.BUTTON_NEGATIVE); // don't save
		assertTrue(plan.isFinishing());
		// Not saving leaves the old daily count and day list in place.
		assertEquals(30, PrefUtils.getInt(app(), "word_everyday", 30));
		assertEquals(dayList, PrefUtils.getString(app(), "day_list", null));
	}

	@Test
	public void unchangedPlanClosesOnBackWithoutAsking() {
		ActivityWordPlan plan = openFromSettings();
		// Item 1 is the order already shown, so the plan counts as unchanged.
		pick(plan, R.id.ac_setting_select_order, 1);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((TitleView) plan.findViewById(R.id.title)).goBackLayout.performClick();
		assertTrue(plan.isFinishing());
		// The latest dialog is still the order picker, so back opened no save question.
		assertTrue(picker == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void firstRunSavesAtOnceFromTheTitleButton() {
		// With no plan set, the main screen starts the plan screen at once and marks it with the
		// "first" extra.
		PrefUtils.putBoolean(app(), "setting_word_plan", false);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("first", false));
		ActivityWordPlan plan = Robolectric.buildActivity(ActivityWordPlan.class, intent).setup().get();
		pick(plan, R.id.ac_setting_select_count, 2);

		ViewGroup title = (ViewGroup) plan.findViewById(R.id.title);
		// In first-run mode the title's last child saves the plan and closes without a dialog.
		title.getChildAt(title.getChildCount() - 1).performClick();
		assertTrue(plan.isFinishing());
		assertEquals(50, PrefUtils.getInt(app(), "word_everyday", 0));
		// Fifty a day gives a first day list of fifty ids, starting from day_first 0.
		assertEquals(50, AppStartup.getDayList(app()).length);
		assertEquals(0, PrefUtils.getInt(app(), "day_first", -1));
	}
}

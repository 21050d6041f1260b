/*
 * Tests page 0 of the main screen, the learn dashboard. The first test sets a daily count and last
 * rollover before install so the start-up step moves to a new block. It then sets today's unlock
 * and setting counts, masters three words, and checks each number shown and that the start button
 * opens the review. The second test removes the daily limit and checks that today's count is the
 * distance between yesterday's last word and today's.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.text;
import static com.valbelix.beidanci.LearnSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: the learn dashboard, page 0 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LearnDashboardTest {

	@Test
	public void dashboardShowsTodaysNumbersAndStartOpensTheReview() throws Exception {
		// Ten words a day, two days done: today's rollover moves to 21..30 plus the review block 11..20.
		PrefUtils.putInt(app(), "word_everyday", 10);
		// Set before install(), whose start-up step does today's rollover from these values.
		PrefUtils.putInt(app(), "day_first", 10);
		PrefUtils.putInt(app(), "day_last", 0);
		LearnSupport.install();
		// Four unlocks and five of the second count, read back at 212 and 213.
		BeidanciDatabase.getInstance(app()).setTodayRecord(4, 5);
		// Remember state 2 marks a word mastered; three such ids give the "3" at 216.
		for (int id : new int[] {7, 8, 9}) {
			AppStartup.setRemember(app(), id, 2);
		}

		ActivityMain main = LearnSupport.startMain();
		View page = LearnSupport.page(main, 0);
		assertEquals("四级核心词汇", text(page, R.id.ciku));
		assertEquals("4", text(page, R.id.fragment_unlock_count));
		assertEquals("5", text(page, R.id.fragment_setting_count));
		// Milestone is the last id of today's new block (30), and today's total is its ten new
		// words plus the ten in review, so 20.
		assertEquals("30", text(page, R.id.milestone));
		assertEquals("20", text(page, R.id.fragment_today));
		assertEquals("3", text(page, R.id.word_remember));

		page.findViewById(R.id.fragment_start).performClick();
		assertEquals(ActivityReview.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutDailyLimitTodayIsTheRangeSinceYesterdaysLastWord() throws Exception {
		LearnSupport.install();
		// Written after install so they replace what the rollover set; -1 means no daily limit.
		PrefUtils.putInt(app(), "word_everyday", -1);
		PrefUtils.putInt(app(), "today_id", 50);
		PrefUtils.putInt(app(), "last_day_id", 20);

		View page = LearnSupport.page(LearnSupport.startMain(), 0);
		// Today's count is today_id minus last_day_id: 50 - 20 = 30; the milestone is today_id
		// itself.
		assertEquals("30", text(page, R.id.fragment_today));
		assertEquals("50", text(page, R.id.milestone));
	}
}

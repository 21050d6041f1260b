/*
 * Robolectric tests of the daily word schedule. Backdating the change time by one day and leaving
 * a record dated yesterday makes the next ActivityScreen roll the day over. The rollover moves the
 * word window, adds the day counters to the totals, zeroes the day counters and writes today's
 * record. Other tests call AppStartup.buildWordIds and AppStartup.changeCiku directly. Each test
 * starts from a fresh install with AppStartup.init already run.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.TextUtils;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.DailyRecord;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.TimeUtils;
import com.valbelix.beidanci.util.WordRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J7: the daily word schedule, its rollover and the study record table.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyScheduleJobTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
	 */
	private static final long DAY = 86400000L;
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		AppStartup.init(app);
		PrefUtils.putBoolean(app, "show_guide_launcher", true);
	}

	/**
	 * Inclusive run of ids joined by commas, in the same format as day_list; for example, range(1,
	 * 3) gives "1,2,3".
	 */
	private static String range(int from, int to) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = from; i <= to; i++) {
			ids.add(i);
		}
		return TextUtils.join(",", ids);
	}

	/**
	 * Expectations are read from the stored words, so they follow the database contents rather
	 * than fixed text.
	 */
	private String wordAt(int randomId) {
		return new WordRepository(app).loadWord(randomId).word;
	}

	/** Yesterday was the first day of the plan; the lock screen is the first thing shown today. */
	private void yesterdayWasDayOne() {
		// Setting the last change one day before the current change time makes the next lock
		// screen count as a new day.
		PrefUtils.putLong(app, "last_change_time_new", AppUtils.getChangeTime() - DAY);
		BeidanciDatabase database = BeidanciDatabase.getInstance(app);
		database.execute("DELETE FROM record");
		long yesterday = TimeUtils.now() - DAY;
		// Yesterday's row holds 5 days, a count of 3 and 30 words. record_time is kept in seconds,
		// hence the division by 1000.
		database.execute("INSERT INTO record (record_date, record_time, record_days, record_count, record_words) VALUES ('"
				+ TimeUtils.formatDate(yesterday) + "', " + yesterday / 1000 + ", 5, 3, 30)");
	}

	@Test
	public void theFirstLockScreenOfADayRollsTheScheduleOverOnce() {
		yesterdayWasDayOne();
		PrefUtils.putInt(app, "offset_everyday", 7);
		PrefUtils.putLong(app, "day_time", 3000L);
		PrefUtils.putLong(app, "all_time", 1000L);
		PrefUtils.putInt(app, "day_unlock_count", 4);
		PrefUtils.putInt(app, "all_unlock_count", 6);

		ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class).setup().get();
		// With 30 words a day, day_first moves from 0 to 30, and day_list holds the new ids 31 to
		// 60 followed by yesterday's 1 to 30.
		assertEquals(30, PrefUtils.getInt(app, "day_first", -1));
		assertEquals(0, PrefUtils.getInt(app, "day_last", -1));
		assertEquals(range(31, 60) + "," + range(1, 30), PrefUtils.getString(app, "day_list", null));
		assertEquals(0, PrefUtils.getInt(app, "offset_everyday", -1));
		// The day values are added to the totals: time 1000 + 3000 = 4000 and unlocks 6 + 4 = 10.
		// The day values are then set to zero.
		assertEquals(4000L, PrefUtils.getLong(app, "all_time", 0L));
		assertEquals(0L, PrefUtils.getLong(app, "day_time", -1L));
		assertEquals(10, PrefUtils.getInt(app, "all_unlock_count", 0));
		assertEquals(0, PrefUtils.getInt(app, "day_unlock_count", -1));
		assertEquals(wordAt(31), LockSupport.shownWord(screen));

		List<DailyRecord> records = BeidanciDatabase.getInstance(app).getRecentRecords();
		assertEquals(2, records.size());
		// Today's record continues yesterday's: days 5 + 1 = 6 and words 30 + 30 = 60.
		assertEquals(TimeUtils.formatDate(TimeUtils.now()), records.get(0).recordDate);
		assertEquals(6, records.get(0).recordDays);
		assertEquals(60, records.get(0).recordWords);

		// A second lock screen on the same day leaves the window and the number of records as they
		// were.
		Robolectric.buildActivity(ActivityScreen.class).setup();
		assertEquals(30, PrefUtils.getInt(app, "day_first", -1));
		assertEquals(2, BeidanciDatabase.getInstance(app).getRecentRecords().size());
	}

	@Test
	public void aPlanWithoutADailyLimitTakesTheWordsAfterTodayId() {
		yesterdayWasDayOne();
		// A daily word count of -1 has no daily limit, so the shown words follow today_id rather
		// than day_list.
		PrefUtils.putInt(app, "word_everyday", -1);
		PrefUtils.putInt(app, "unlock_mode", 2);
		PrefUtils.putInt(app, "today_id", 10);

		ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class).setup().get();
		// At rollover today_id is saved as last_day_id, and the screen starts at the id after it.
		assertEquals(10, PrefUtils.getInt(app, "last_day_id", 0));
		assertEquals(wordAt(11), LockSupport.shownWord(screen));
		LockSupport.pageNext(screen);
		assertEquals(wordAt(12), LockSupport.shownWord(screen));
		LockSupport.pageNext(screen);

		// Paging twice from 10 leaves today_id at 12, and today's record counts 2 words.
		assertEquals(12, PrefUtils.getInt(app, "today_id", 0));
		DailyRecord today = BeidanciDatabase.getInstance(app).getRecentRecords().get(0);
		assertEquals(1, today.recordCount);
		assertEquals(2, today.recordWords);
	}

	@Test
	public void newWordsComeFirstThenReviewBlocksSevenThreeAndOneQuotasBack() {
		// With 30 words a day, the new ids 301 to 330 come first. Review blocks follow, starting
		// at the second argument (90), then 300 − 90 = 210, then 300 − 30 = 270.
		List<Integer> ids = AppStartup.buildWordIds(300, 90, 1000, 30);
		assertEquals(range(301, 330) + "," + range(91, 120) + "," + range(211, 240) + "," + range(271, 300), TextUtils.join(",", ids));
		// The last day of the list gets the remaining words only.
		assertEquals(range(991, 1000) + "," + range(781, 810) + "," + range(901, 930) + "," + range(961, 990),
				TextUtils.join(",", AppStartup.buildWordIds(990, 780, 1000, 30)));
		// Every word learned: review from the last reviewed id on.
		assertEquals(range(901, 930), TextUtils.join(",", AppStartup.buildWordIds(1000, 900, 1000, 30)));
	}

	@Test
	public void dayLastFollowsOnlyAfterSevenQuotasAndAFinishedListStartsAgain() {
		PrefUtils.putInt(app, "word_everyday", 10);
		PrefUtils.putInt(app, "day_first", 60);
		PrefUtils.putInt(app, "day_last", 0);
		AppStartup.changeCiku(app, true);
		assertEquals(70, PrefUtils.getInt(app, "day_first", -1));
		assertEquals(0, PrefUtils.getInt(app, "day_last", -1));
		// At 80 the distance to day_last would pass seven quotas of 10, so day_last follows to 80
		// − 70 = 10.
		AppStartup.changeCiku(app, true);
		assertEquals(80, PrefUtils.getInt(app, "day_first", -1));
		assertEquals(10, PrefUtils.getInt(app, "day_last", -1));

		// With both values at 120 the list counts as finished, and it starts over at 0 with ids 1
		// to 10.
		PrefUtils.putInt(app, "day_first", 120);
		PrefUtils.putInt(app, "day_last", 120);
		AppStartup.changeCiku(app, true);
		assertEquals(0, PrefUtils.getInt(app, "day_first", -1));
		assertEquals(range(1, 10), PrefUtils.getString(app, "day_list", null));
	}
}

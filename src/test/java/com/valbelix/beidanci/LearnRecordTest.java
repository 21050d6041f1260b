/*
 * Tests page 1 of the main screen, the study record. setUp installs a fresh app, addRecord inserts
 * rows for earlier days straight into the record table, and openPage switches to the share tab and
 * returns page 1's view. The first test checks the summary line, one list line per day with
 * today's row first, and that the share button opens ActivityShare. The second shows that only the
 * ten newest days are listed.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.LearnSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: the study-record page, page 1 of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordTest {

	@Before
	public void setUp() throws Exception {
		LearnSupport.install();
	}

	/** A record of an earlier day, as that day's start left it. */
	private static void addRecord(String date, int time, int days, int count, int words) {
		// The values go straight into the SQL text; review is always 0, which the list shows as
		// not reviewed.
		BeidanciDatabase.getInstance(app()).execute("INSERT INTO record (record_date, record_time, review, record_days,"
				+ " record_count, record_words) VALUES ('" + date + "', " + time + ", 0, " + days + ", " + count + ", " + words + ")");
	}

	private static View openPage(ActivityMain main) {
		main.findViewById(R.id.tab_share).performClick();
		return LearnSupport.page(main, 1);
	}

	@Test
	public void recordPageShowsRecentDaysAndShareOpensTheShareScreen() {
		// 1577836800 is the Unix time of 2020-01-01 at midnight UTC, matching the date string.
		addRecord("2020-01-01", 1577836800, 1, 7, 30);
		BeidanciDatabase database = BeidanciDatabase.getInstance(app());
		// Today's row gets three unlocks and is marked reviewed, which the first list line shows.
		database.setTodayRecord(3, 2);
		database.markTodayReviewed();

		ActivityMain main = LearnSupport.startMain();
		View page = openPage(main);
		// Two days: the inserted 2020 record plus today's row.
		assertEquals("已坚持背单词 2 天，今天解锁背词 3 次",
				((TextView) page.findViewById(R.id.record_summary)).getText().toString());
		ListAdapter records = ((ListView) page.findViewById(R.id.record_list)).getAdapter();
		assertEquals(2, records.getCount());
		assertEquals(TimeUtils.formatDate(TimeUtils.now()) + "　解锁 3 次　单词 30 个　已回顾", records.getItem(0));
		assertEquals("2020-01-01　解锁 7 次　单词 30 个　未回顾", records.getItem(1));

		page.findViewById(R.id.record_share).performClick();
		assertEquals(ActivityShare.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyTheTenNewestRecordsAreListed() {
		for (int day = 1; day <= 12; day++) {
			// Each step adds 86400 seconds, one day, so the times follow the dates 2020-01-01 to
			// 2020-01-12.
			addRecord(String.format("2020-01-%02d", day), 1577836800 + day * 86400, day, day, 30);
		}
		ListAdapter records = ((ListView) openPage(LearnSupport.startMain()).findViewById(R.id.record_list)).getAdapter();
		// Twelve inserted days plus today's give thirteen rows; the newest ten are today, then
		// 01-12 down to 01-04, so 01-01 to 01-03 are dropped.
		assertEquals(10, records.getCount());
		// Only the first ten characters, the yyyy-MM-dd date, are compared.
		assertEquals(TimeUtils.formatDate(TimeUtils.now()), records.getItem(0).toString().substring(0, 10));
		assertEquals("2020-01-12", records.getItem(1).toString().substring(0, 10));
		assertEquals("2020-01-04", records.getItem(9).toString().substring(0, 10));
	}
}

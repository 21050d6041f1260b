/*
 * Tests the review screen over the first words of the bundled list. Each test installs a fresh
 * app, sets the day list, the saved rest of the review and the words' remember states, and then
 * builds ActivityReview. The walk-through shows the counter as words left over total. "Not
 * remember" keeps a word in the queue to come back later, and "remember" drops it and saves the
 * rest in review_today. Emptying the queue marks today's record reviewed, clears review_today, and
 * shows the finish view, whose button opens the share screen. The other tests cover resuming,
 * leaving out mastered words, and the star that toggles a word's note state.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.text;
import static com.valbelix.beidanci.LearnSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.WordRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J10: the review (ActivityReview with its WordView). Ids are random_id, the default order. */
@RunWith(RobolectricTestRunner.class)
public class LearnReviewTest {

	@Before
	public void setUp() throws Exception {
		LearnSupport.install();
	}

	private static ActivityReview open() {
		return Robolectric.buildActivity(ActivityReview.class).setup().get();
	}

	@Test
	public void reviewWalksTodaysWordsAndFinishOpensTheShareScreen() {
		// random_id 1 arrange, 2 identify, 3 cooperate; both example sentences asked for
		PrefUtils.putString(app(), "day_list", "1,2,3");
		PrefUtils.putInt(app(), "show_sent_index", 2);
		ActivityReview review = open();
		// Words left over words planned: after one word is remembered it reads 2/3 (369).
		assertEquals("3/3", text(review, R.id.review_word_index));
		assertEquals("arrange", text(review, R.id.word));
		assertEquals("[əˈreɪndʒ]", text(review, R.id.word_ps));
		assertEquals(View.VISIBLE, review.findViewById(R.id.fragment_start).getVisibility());

		// Start reveals the meaning and, since show_sent_index is 2, both sentences; the button
		// itself hides.
		review.findViewById(R.id.fragment_start).performClick();
		assertEquals(View.GONE, review.findViewById(R.id.fragment_start).getVisibility());
		assertEquals(View.VISIBLE, review.findViewById(R.id.cover).getVisibility());
		assertEquals("v. 安排；整理", text(review, R.id.word_interpretation));
		assertEquals("Can you arrange a meeting for Monday?", text(review, R.id.word_sent_en));
		assertEquals("你能安排一个周一的会议吗？", text(review, R.id.word_sent_cn));

		// Not remembering keeps arrange queued; it comes back at 372 after cooperate.
		review.findViewById(R.id.review_not_remember).performClick();
		assertEquals("identify", text(review, R.id.word));
		review.findViewById(R.id.review_remember).performClick();
		// After each remember the ids still to review are saved, and open() resumes from them as
		// the next test shows.
		assertEquals("1,3", PrefUtils.getString(app(), "review_today", null));
		assertEquals("2/3", text(review, R.id.review_word_index));
		assertEquals("cooperate", text(review, R.id.word));
		review.findViewById(R.id.review_not_remember).performClick();
		assertEquals("arrange", text(review, R.id.word));
		review.findViewById(R.id.review_remember).performClick();
		assertEquals("3", PrefUtils.getString(app(), "review_today", null));
		assertEquals("cooperate", text(review, R.id.word));
		// The day's record is marked reviewed only when the last word goes, not before.
		assertFalse(BeidanciDatabase.getInstance(app()).getRecentRecords().get(0).review);

		review.findViewById(R.id.review_remember).performClick();
		assertTrue(BeidanciDatabase.getInstance(app()).getRecentRecords().get(0).review);
		assertNull(PrefUtils.getString(app(), "review_today", null));
		assertEquals(View.VISIBLE, review.findViewById(R.id.review_finish_img).getVisibility());
		assertEquals(View.GONE, review.findViewById(R.id.view_word_review).getVisibility());

		review.findViewById(R.id.reveiw_finish_btn).performClick();
		assertEquals(ActivityShare.class.getName(),
				shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		assertTrue(review.isFinishing());
	}

	@Test
	public void savedRestOfTodaysReviewIsResumed() {
		PrefUtils.putString(app(), "day_list", "1,2,3");
		PrefUtils.putString(app(), "review_today", "5,4");
		ActivityReview review = open();
		// The saved rest of two words wins over the three-word day list, and the walk starts at 5,
		// accommodate.
		assertEquals("2/2", text(review, R.id.review_word_index));
		assertEquals("accommodate", text(review, R.id.word));
	}

	@Test
	public void plannedReviewLeavesOutMasteredWordsWithAndWithoutDailyLimit() {
		// Without a day list there is nothing to review.
		PrefUtils.putString(app(), "day_list", null);
		assertEquals("0/0", text(open(), R.id.review_word_index));

		PrefUtils.putString(app(), "day_list", "3,1,2");
		// Remember state 2 masters word 2, so it drops out of the planned review: 3,1,2 gives 2/2.
		AppStartup.setRemember(app(), 2, 2);
		ActivityReview review = open();
		assertEquals("2/2", text(review, R.id.review_word_index));
		assertEquals("arrange", text(review, R.id.word));

		// No daily limit: the words after yesterday's last one up to today's (4 and 5; 2 is mastered).
		PrefUtils.putInt(app(), "word_everyday", -1);
		PrefUtils.putInt(app(), "last_day_id", 1);
		PrefUtils.putInt(app(), "today_id", 5);
		// Word 3 is mastered too, so the range 2..5 leaves 4 and 5, and 4, expand, comes first.
		AppStartup.setRemember(app(), 3, 2);
		review = open();
		assertEquals("2/2", text(review, R.id.review_word_index));
		assertEquals("expand", text(review, R.id.word));
	}

	@Test
	public void starTogglesTheWordNoteFromItsStoredState() {
		PrefUtils.putString(app(), "day_list", "1,2");
		// Word 1 starts in the note list, so the first star tap removes it and the second puts it
		// back.
		AppStartup.setRemember(app(), 1, 1);
		ActivityReview review = open();
		View star = review.findViewById(R.id.rating);
		star.performClick();
		assertTrue(new WordRepository(app()).listIdsByRemember(1).isEmpty());
		star.performClick();
		assertEquals(Arrays.asList(1), new WordRepository(app()).listIdsByRemember(1));

		// Moves on to word 2; starring it adds it beside word 1.
		review.findViewById(R.id.review_not_remember).performClick();
		review.findViewById(R.id.rating).performClick();
		assertEquals(Arrays.asList(2, 1), new WordRepository(app()).listIdsByRemember(1));
	}
}

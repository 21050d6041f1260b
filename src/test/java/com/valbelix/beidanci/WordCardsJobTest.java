/*
 * Checks the lock screen's word cards in Robolectric after a fresh install and AppStartup.init.
 * Each test builds ActivityScreen directly or through ServiceScreen's screen-off broadcast and
 * moves the cards with LockSupport drags. The asserts read what a gesture stores: the word table's
 * remember column through CikuDbManager, the day counters in preferences, and BeidanciDatabase's
 * record count. wordAt resolves a random_id through WordRepository, so expectations follow the
 * bundled data instead of fixed words.
 */
package com.valbelix.beidanci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.database.CikuDbManager;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.ReviewPlanner;
import com.valbelix.beidanci.util.WordRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * J6: the word cards of the lock screen, driven by finger drags. The bundled list orders its words
 * by random_id: arrange (1), identify (2), cooperate (3), then random_id 4, 5, ...
 */
@RunWith(RobolectricTestRunner.class)
public class WordCardsJobTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		AppStartup.init(app);
		PrefUtils.putBoolean(app, "show_guide_launcher", true);
		PrefUtils.putInt(app, "unlock_mode", 3);
	}

	private int remember(String word) {
		// The word must exist: the result of moveToFirst is not checked before getInt.
		Cursor cursor = CikuDbManager.getInstance(app).query("SELECT remember FROM word WHERE word = ?", new String[] {word});
		cursor.moveToFirst();
		int remember = cursor.getInt(0);
		cursor.close();
		return remember;
	}

	private String wordAt(int randomId) {
		return new WordRepository(app).loadWord(randomId).word;
	}

	@Test
	public void pagingThroughTheBatchAndPastTheLastCardUnlocksUntilTheNextScreenOff() {
		// The SWITCH_ON start command makes the service react to screen off; the broadcast then
		// starts ActivityScreen, and the test builds it from the intent the shadow records.
		ServiceController<ServiceScreen> service = Robolectric.buildService(ServiceScreen.class,
				new Intent("com.valbelix.beidanci.SWITCH_ON").setPackage(app.getPackageName())).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent shown = shadowOf(app).getNextStartedActivity();
		ActivityController<ActivityScreen> controller = Robolectric.buildActivity(ActivityScreen.class, shown).setup();
		ActivityScreen screen = controller.get();
		// Read before unlocking, so that exactly one added record can be asserted.
		int recordCount = BeidanciDatabase.getInstance(app).getTodayRecordCount();

		assertEquals("arrange", LockSupport.shownWord(screen));
		LockSupport.pageNext(screen);
		assertEquals("identify", LockSupport.shownWord(screen));
		// A left-to-right drag, with x going from 0.1 to 0.8, goes back one card, from identify to
		// arrange.
		LockSupport.drag(screen, 0.1f, 0.6f, 0.8f, 0.6f);
		assertEquals("arrange", LockSupport.shownWord(screen));
		LockSupport.pageNext(screen);
		LockSupport.pageNext(screen);
		assertEquals("cooperate", LockSupport.shownWord(screen));
		assertFalse(screen.isFinishing());

		// Paging past cooperate, the third card, moves offset_everyday and today_id to 3, counts
		// one unlock, adds one record and finishes the screen.
		LockSupport.pageNext(screen);
		assertEquals(3, PrefUtils.getInt(app, "offset_everyday", 0));
		assertEquals(3, PrefUtils.getInt(app, "today_id", 0));
		assertEquals(1, PrefUtils.getInt(app, "day_unlock_count", 0));
		assertEquals(recordCount + 1, BeidanciDatabase.getInstance(app).getTodayRecordCount());
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		// After a real unlock, destroying the screen starts nothing again; the last test shows the
		// opposite case.
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		ActivityScreen next = Robolectric.buildActivity(ActivityScreen.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The next batch continues after the stored offset 3, at random_id 4.
		assertEquals(wordAt(4), LockSupport.shownWord(next));
		service.destroy();
	}

	@Test
	public void draggingUpMarksTheWordRememberedAndDraggingDownTogglesTheNote() {
		ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class).setup().get();
		// Dragging up from 0.6 to 0.02 of the height sets remember to 2 and moves on to the next
		// card.
		LockSupport.drag(screen, 0.5f, 0.6f, 0.5f, 0.02f);
		assertEquals(2, remember("arrange"));
		assertEquals("identify", LockSupport.shownWord(screen));

		// A long drag down, from 0.3 to 0.9, toggles remember from 0 to 1 and back to 0.
		LockSupport.drag(screen, 0.5f, 0.3f, 0.5f, 0.9f);
		assertEquals(1, remember("identify"));
		LockSupport.drag(screen, 0.5f, 0.3f, 0.5f, 0.9f);
		assertEquals(0, remember("identify"));
		// A short drag down changes nothing.
		LockSupport.drag(screen, 0.5f, 0.3f, 0.5f, 0.35f);
		assertEquals(0, remember("identify"));
		assertEquals("identify", LockSupport.shownWord(screen));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void draggingTheLastCardUpRemembersItAndUnlocks() {
		// In unlock mode 1, dragging the card up also unlocks, with today_id 1 after a single
		// card.
		PrefUtils.putInt(app, "unlock_mode", 1);
		ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class).setup().get();
		LockSupport.drag(screen, 0.5f, 0.6f, 0.5f, 0.02f);
		assertEquals(2, remember("arrange"));
		assertEquals(1, PrefUtils.getInt(app, "today_id", 0));
		assertEquals(1, PrefUtils.getInt(app, "day_unlock_count", 0));
		assertTrue(screen.isFinishing());

		// With every word of the day list remembered there is no card; a drag up still unlocks.
		PrefUtils.putString(app, "day_list", "1");
		// day_list holds only random_id 1, which the drag above marked remembered.
		ActivityScreen empty = Robolectric.buildActivity(ActivityScreen.class).setup().get();
		LockSupport.drag(empty, 0.5f, 0.6f, 0.5f, 0.02f);
		assertTrue(empty.isFinishing());
	}

	@Test
	public void aWordHoldingRegexCharactersShowsItsSentenceAsWrittenOnTheCardAndInTheReview() {
		ContentValues values = new ContentValues();
		values.put("word", "C++");
		values.put("en", "I write C++ code.");
		// arrange is renamed C++ together with a sentence containing it; + is a regex
		// metacharacter, and the card and review must still show the sentence unchanged.
		CikuDbManager.getInstance(app).update("word", values, "word = ?", new String[] {"arrange"});
		ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class).setup().get();
		assertEquals("C++", LockSupport.shownWord(screen));
		assertEquals("I write C++ code.", AppTestSupport.text(LockSupport.shownCard(screen), R.id.word_sent_en));
		PrefUtils.putString(app, "day_list", "1");
		ActivityReview review = Robolectric.buildActivity(ActivityReview.class).setup().get();
		assertEquals("I write C++ code.", AppTestSupport.text(review, R.id.word_sent_en));
	}

	@Test
	public void theBatchStartsAtTheStoredOffsetWrapsAroundAndSkipsRememberedWords() {
		// Offset 29 starts the batch at random_id 30; id 1 is marked remembered, so the wrap that
		// follows 30 skips it and takes 2 and 3.
		PrefUtils.putInt(app, "offset_everyday", 29);
		AppStartup.setRemember(app, 1, 2);
		ReviewPlanner planner = new ReviewPlanner(app);
		assertEquals(Arrays.asList(wordAt(30), wordAt(2), wordAt(3)),
				Arrays.asList(planner.getWords().get(0).word, planner.getWords().get(1).word, planner.getWords().get(2).word));
		assertEquals(3, planner.dayIndex);
	}

	@Test
	public void aLockScreenDestroyedBeforeItsUnlockComesBackWhileTheAppIsNotReady() {
		// Destroyed without unlocking, the screen starts itself again.
		Robolectric.buildActivity(ActivityScreen.class).setup().destroy();
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityScreen.class.getName(), again.getComponent().getClassName());

		((ApplicationBeidanci) app).ready = true;
		Robolectric.buildActivity(ActivityScreen.class).setup().destroy();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

/*
 * Tests the word note lists reached from page 2 of the main screen. setUp starts the backend
 * replacement and installs a fresh app, and tearDown stops the server after each test.
 * openFromPage opens ActivityWords from a page-2 row through the intent the main screen started.
 * menu switches between card mode (a pager) and list mode, and removeRow takes a word off its list
 * with a long press. The tests set remember states first: state 1 words form the new-word note
 * list and state 2 words the mastered list. They then check counts, what the pager and list show,
 * removal, and the empty hint.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.AppTestSupport.text;
import static com.valbelix.beidanci.LearnSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.WordRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J12: the word note lists of page 2 (ActivityWords with FragmentHorizon and FragmentNoteList). */
@RunWith(RobolectricTestRunner.class)
public class LearnWordNoteTest {
	/**
	 * Started before install and stopped in tearDown, so each test gets its own server.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		LearnSupport.install();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens ActivityWords from the page-2 row, as the user does. */
	private static ActivityWords openFromPage(int row) {
		ActivityMain main = LearnSupport.startMain();
		main.findViewById(R.id.tab_word).performClick();
		LearnSupport.page(main, 2).findViewById(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityWords words = Robolectric.buildActivity(ActivityWords.class, intent).setup().get();
		// Lets the fragments load their words before the caller reads any view.
		ShadowLooper.idleMainLooper();
		return words;
	}

	/** Picks an item of the title's "more" menu (0 card mode, 1 list mode). */
	private static void menu(ActivityWords words, int item) {
		ViewGroup title = (ViewGroup) words.findViewById(R.id.title);
		// The helper takes the title's last child to be the menu button.
		title.getChildAt(title.getChildCount() - 1).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, item, item);
		ShadowLooper.idleMainLooper();
	}

	/** Long-presses a row of the list and picks the only item of its context menu. */
	private static void removeRow(ListView list, int position) {
		list.getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0, the only one, removes the word from its list.
		shadowOf(menu).clickOnItem(0);
		ShadowLooper.idleMainLooper();
	}

	private static List<String> pagerWords(ActivityWords words) {
		ViewPager pager = (ViewPager) words.findViewById(R.id.viewpager);
		List<String> shown = new ArrayList<String>();
		// Only pages the pager has created are children; with one or two words all of them are.
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown.add(((TextView) pager.getChildAt(i).findViewById(R.id.word)).getText().toString());
		}
		// A pager's child order need not follow page order, so the words are sorted before
		// comparing.
		Collections.sort(shown);
		return shown;
	}

	@Test
	public void noteWordsShowInThePagerAndTheListWhereALongPressRemovesOne() {
		AppStartup.setRemember(app(), 1, 1); // arrange
		AppStartup.setRemember(app(), 2, 1); // identify
		AppStartup.setRemember(app(), 5, 2); // accommodate
		ActivityMain main = LearnSupport.startMain();
		main.findViewById(R.id.tab_word).performClick();
		View page = LearnSupport.page(main, 2);
		// Two words in state 1 and one in state 2 give these counts.
		assertEquals("2", ((TextView) page.findViewById(R.id.word_new_count)).getText().toString());
		assertEquals("1", ((TextView) page.findViewById(R.id.word_remember_count)).getText().toString());

		ActivityWords words = openFromPage(R.id.word_new);
		// Page shown over words in the list.
		assertEquals("1/2", text(words, R.id.word_index));
		assertEquals(Arrays.asList("arrange", "identify"), pagerWords(words));

		menu(words, 1);
		ListView list = (ListView) words.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("identify", ((TextView) list.getChildAt(0).findViewById(R.id.word)).getText().toString());
		// Removing identify leaves only word 1 in state 1, and the list adapter shrinks to one
		// row.
		removeRow(list, 0);
		assertEquals(Arrays.asList(1), new WordRepository(app()).listIdsByRemember(1));
		assertEquals(1, list.getAdapter().getCount());

		// Back in card mode the pager is rebuilt from the shortened list.
		menu(words, 0);
		assertEquals("1/1", text(words, R.id.word_index));
		assertEquals(Arrays.asList("arrange"), pagerWords(words));
	}

	@Test
	public void rememberedListRemovesWordsUntilItShowsItsEmptyText() {
		AppStartup.setRemember(app(), 5, 2);
		ActivityWords words = openFromPage(R.id.word_remember);
		// Title child 1 holds the list's name, here the mastered list's.
		assertEquals("已掌握", ((TextView) ((ViewGroup) words.findViewById(R.id.title)).getChildAt(1)).getText().toString());
		ListView list = (ListView) words.findViewById(R.id.listview);
		assertEquals("accommodate", ((TextView) list.getChildAt(0).findViewById(R.id.word)).getText().toString());
		removeRow(list, 0);
		// Removing the only mastered word empties state 2 and brings up the empty view with its
		// text.
		assertEquals(0, new WordRepository(app()).listIdsByRemember(2).size());
		assertEquals(View.VISIBLE, words.findViewById(R.id.empty_view).getVisibility());
		assertEquals("还没有已掌握的单词", text(words, R.id.empty_view));
	}

	@Test
	public void emptyNotePagerShowsItsHint() {
		ActivityWords words = openFromPage(R.id.word_new);
		// With no noted words the pager index reads 0/0 and the empty hint shows.
		assertEquals("0/0", text(words, R.id.word_index));
		assertEquals(View.VISIBLE, words.findViewById(R.id.empty_view).getVisibility());
	}
}

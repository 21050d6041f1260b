/*
 * Tests word pronunciation through Robolectric's media player shadow. setUp installs a fresh app,
 * gives every data source the same media info, and records the shadow of each player the app
 * creates, in creation order, in players. Each test can then count players and check what file
 * they play and whether they started. Two tests choose ciku_04 with its audio pack and review word
 * 29, tapping in the review or on a lock-screen CardView. The third keeps the default list, which
 * has no audio folder, so a tap offers the download and plays nothing.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.LearnSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.WordRepository;
import com.valbelix.beidanci.view.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J13: pronunciation from WordView (review) and CardView (lock screen), and the audio download offer. */
@RunWith(RobolectricTestRunner.class)
public class LearnAudioTest {
	/**
	 * Filled by the create listener set in setUp; a fresh list per test instance, so counts start
	 * at zero.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		LearnSupport.install();
		// One info for every source, 500 ms long with no preparation delay, so whatever path the
		// app sets can be prepared and started at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** ciku_04 chosen, with its audio pack in place; random_id 29 is "airport". */
	private static void chooseListWithAudio() throws Exception {
		LearnSupport.installCiku04();
		PrefUtils.putString(app(), "ciku", "ciku_04");
		LearnSupport.installAudio04();
		// Makes word 29 the one the review opens on.
		PrefUtils.putString(app(), "review_today", "29");
	}

	/** The pack's file of a word: the server names it md5(word + salt). */
	private static DataSource packFile(String md5) {
		// Same path installAudio04 copies the pack into: the audio folder, then ciku_04, then the
		// file name.
		return DataSource.toDataSource(FileUtil.getAudioDir() + "ciku_04" + File.separator + md5);
	}

	@Test
	public void wordAndAudioTapsInTheReviewPlayTheWordsFile() throws Exception {
		chooseListWithAudio();
		ActivityReview review = Robolectric.buildActivity(ActivityReview.class).setup().get();
		review.findViewById(R.id.word).performClick();
		review.findViewById(R.id.audio).performClick();

		// One player per tap: the word tap and the audio tap each create their own, and both must
		// play the same file.
		assertEquals(2, players.size());
		for (ShadowMediaPlayer player : players) {
			assertEquals(packFile("fe1e03a2c5569083ad174aa916b01f18"), player.getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		}
		// With the folder in place no download offer is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lockScreenCardVolumeTapPlaysTheWordsFile() throws Exception {
		chooseListWithAudio();
		// The card needs an activity context; a set-up review supplies one.
		CardView card = new CardView(Robolectric.buildActivity(ActivityReview.class).setup().get());
		card.setData(new WordRepository(app()).loadWord(29));
		// The volume icon is shown only when the word's audio exists; the test without the pack
		// expects GONE.
		assertEquals(View.VISIBLE, card.findViewById(R.id.word_volume_icon).getVisibility());
		card.findViewById(R.id.word_volume).performClick();

		assertEquals(1, players.size());
		assertEquals(packFile("fe1e03a2c5569083ad174aa916b01f18"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void withoutTheAudioFolderTheWordTapOffersTheDownloadOfTheList() {
		// Word 1 of the bundled list ciku_03, whose audio folder is never installed here.
		PrefUtils.putString(app(), "review_today", "1");
		ActivityReview review = Robolectric.buildActivity(ActivityReview.class).setup().get();
		review.findViewById(R.id.word).performClick();
		assertTrue(players.isEmpty());

		// Accepting the offer must start the download service for the current list rather than
		// play anything.
		AppTestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(ServiceDownload.class.getName(), service.getComponent().getClassName());
		// The service gets the list as a Parcelable Ciku; its dbName names the list whose pack is
		// fetched.
		assertEquals("ciku_03", ((Ciku) service.getParcelableExtra("ciku")).dbName);

		CardView card = new CardView(review);
		card.setData(new WordRepository(app()).loadWord(1));
		assertEquals(View.GONE, card.findViewById(R.id.word_volume_icon).getVisibility());
		// Even a tap on the volume area with the icon hidden must create no player.
		card.findViewById(R.id.word_volume).performClick();
		assertTrue(players.isEmpty());
	}
}

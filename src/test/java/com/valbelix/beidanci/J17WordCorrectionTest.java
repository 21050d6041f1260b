/*
 * Tests ServiceUpdateData writing word corrections from the server into the installed ciku_04
 * database. It also stores the sync time, in seconds, under "cahce_ciku_update_time". word() opens
 * the database file read-only, reads one column of one row and closes it, so each check sees what
 * is on disk. The tests cover a failed offline sync followed by a full one, a sync asking only for
 * changes after a stored time, and a direct applyChanges call with a mixed batch.
 */
package com.valbelix.beidanci;

import static com.valbelix.beidanci.NetJobsSupport.updateFromMainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valbelix.beidanci.server.BackendServer;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: word corrections fetched by ServiceUpdateData and written into the installed lists. */
@RunWith(RobolectricTestRunner.class)
public class J17WordCorrectionTest {
	private BackendServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.freshInstall();
		app = RuntimeEnvironment.getApplication();
		PrefUtils.putBoolean(app, "show_guide_welcome", true);
		PrefUtils.putBoolean(app, "setting_word_plan", true);
		LearnSupport.copyCiku04Database();
		server = BackendServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Column of word _id in the installed ciku_04. */
	private static String word(String column, int id) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtil.getDatabaseDir() + "ciku_04", null, SQLiteDatabase.OPEN_READONLY);
		// A column name cannot be a bound parameter, so it is joined into the SQL text, while the
		// row id is bound.
		try (Cursor cursor = db.rawQuery("SELECT " + column + " FROM word WHERE _id = ?", new String[] {String.valueOf(id)})) {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void mainScreenStartAppliesTheCorrectionsToTheInstalledList() throws Exception {
		// Without a network the request fails, the service stops all the same and nothing changes.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNotNull(updateFromMainScreen());
		assertEquals("n. 延误；v. 推迟", word("interpretation", 13));
		// A failed request stores no time, so the default of 0 comes back and the next start asks
		// for everything again.
		assertEquals(0, PrefUtils.getInt(app, "cahce_ciku_update_time", 0));
		shadowOf(cm).setActiveNetworkInfo(network);

		assertNotNull(updateFromMainScreen());
		// All corrections are applied: row 13's meaning, row 17's meaning, and both sentences of
		// row 36.
		assertEquals("n. 延误；耽搁；v. 推迟；耽搁", word("interpretation", 13));
		assertEquals("n. 过道；走廊", word("interpretation", 17));
		assertEquals("他给妹妹买了一件小纪念品。", word("cn", 36));
		assertEquals("He bought a small souvenir for his sister.", word("en", 36));
		// Untouched fields stay.
		assertEquals("souvenir", word("word", 36));
		long now = System.currentTimeMillis() / 1000;
		// The stored time is the current time in seconds, checked within a 60-second margin.
		assertTrue(Math.abs(PrefUtils.getInt(app, "cahce_ciku_update_time", 0) - now) < 60);
	}

	@Test
	public void onlyChangesSinceTheLastTimeAreAsked() throws Exception {
		// The last sync was at the second correction (more than three days ago).
		PrefUtils.putInt(app, "cahce_ciku_update_time", 1738368000);
		assertNotNull(updateFromMainScreen());
		// Only changes after the stored time come back: row 17 is corrected, while row 13 and row
		// 36's Chinese sentence keep their earlier values.
		assertEquals("n. 过道；走廊", word("interpretation", 17));
		assertEquals("n. 延误；v. 推迟", word("interpretation", 13));
		assertEquals("他给妹妹买了一件纪念品。", word("cn", 36));
	}

	@Test
	public void aBatchCarryingTheWordItselfIsAppliedWholeAndListsNotInstalledAreSkipped() throws Exception {
		ServiceUpdateData service = Robolectric.buildService(ServiceUpdateData.class).create().get();
		// In this batch the ciku_09 change is skipped because that list is not installed, while
		// both ciku_04 changes are written.
		service.applyChanges("{\"code\":0,\"data\":{\"time\":1800000000,\"changes\":["
				+ "{\"ciku\":\"ciku_09\",\"_id\":\"1\",\"fields\":{\"interpretation\":\"x\"}},"
				+ "{\"ciku\":\"ciku_04\",\"_id\":\"5\",\"fields\":{\"name\":\"passport\"}},"
				+ "{\"ciku\":\"ciku_04\",\"_id\":\"6\",\"fields\":{\"ps\":\"/test/\"}}]}}");
		// A "name" field is written into the word column of row 5.
		assertEquals("passport", word("word", 5));
		assertEquals("/test/", word("ps", 6));
		// The stored time is the batch's data.time, not the clock.
		assertEquals(1800000000, PrefUtils.getInt(app, "cahce_ciku_update_time", 0));
	}
}

package com.valbelix.beidanci;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Set-up shared by the learning-job tests (J9-J14): a fresh install with the bundled databases and
 * today's list, the second word list ciku_04 of the backend replacement, and the main screen.
 */
final class LearnSupport {
	private LearnSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fresh install as the first start leaves it: the bundled databases and today's list. */
	static void install() throws Exception {
		// The database and audio folders that FileUtil names are set up by initStorage before
		// AppStartup.init runs, and the ciku_04 helpers below write into those folders.
		AppTestSupport.freshInstall();
		FileUtil.initStorage();
		AppStartup.init(app());
	}

	/** ciku_04 as ActivitySelectDb leaves it after its download: the database file and its catalogue row. */
	static void installCiku04() throws Exception {
		copyCiku04Database();
		// The catalogue row is what lists ciku_04 as a choice; its db_name must match the file
		// name copied in copyCiku04Database.
		BeidanciDatabase.getInstance(app()).saveCiku(new Ciku(new JSONObject(
				"{\"id\":4,\"db_name\":\"ciku_04\",\"name\":\"旅行英语\",\"count\":40,\"type\":\"主题\",\"type_id\":2,\"sequence\":1}")));
	}

	/** The database file of ciku_04 from the backend replacement into the database folder. */
	static void copyCiku04Database() throws IOException {
		// The folder path is joined by plain string concatenation, so FileUtil.getDatabaseDir()
		// has to end in a separator. REPLACE_EXISTING lets this run again over a copy already
		// there.
		Files.copy(new File(AppTestSupport.SERVER_DATA, "lexicon/ciku_04").toPath(),
				new File(FileUtil.getDatabaseDir() + "ciku_04").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The audio pack of ciku_04 as ServiceDownload unzips it: audio/ciku_04/<file per word>. */
	static void installAudio04() throws IOException {
		File dir = new File(FileUtil.getAudioDir(), "ciku_04");
		dir.mkdirs();
		// listFiles returns null when the folder is missing, so a missing audio/ciku_04 in
		// SERVER_DATA fails here with a NullPointerException.
		for (File file : new File(AppTestSupport.SERVER_DATA, "audio/ciku_04").listFiles()) {
			Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** The main screen on a later start (the plan is already set). */
	static ActivityMain startMain() {
		// With the plan flag unset, ActivityMain starts ActivityWordPlan as a first run instead
		// (see LearnWordPlanTest.firstRunSavesAtOnceFromTheTitleButton).
		PrefUtils.putBoolean(app(), "setting_word_plan", true);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The view of the main screen's page (0 learn, 1 record, 2 word, 3 setting). */
	static View page(ActivityMain main, int position) {
		// Running posted work first lets the pager add its fragments before they are looked up.
		ShadowLooper.idleMainLooper();
		Fragment fragment = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
		return fragment.getView();
	}
}

package com.valbelix.beidanci;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.database.CikuDbManager;
import com.valbelix.beidanci.database.SplashDatabase;
import com.valbelix.beidanci.util.CacheHelper;
import com.valbelix.beidanci.util.FileUtil;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

/**
 * A fresh install for each test: Robolectric keeps the app's static singletons between tests, and
 * the databases live at FileUtil's fixed path on the machine.
 */
final class AppTestSupport {
	/** The data the backend replacement serves. */
	static final File SERVER_DATA = new File("stubs/server/data");

	private AppTestSupport() {
	}

	/**
	 * Each listed class must hold its singleton in a static field named instance; a rename makes
	 * this throw NoSuchFieldException. The handles are dropped before the files are deleted, so
	 * the next getInstance opens new databases instead of one on deleted files.
	 */
	static void freshInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> type : new Class<?>[] {BeidanciDatabase.class, CikuDbManager.class, SplashDatabase.class, CacheHelper.class}) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Lock screens built by tests are never destroyed: no running flag is left to the next test.
		ActivityScreen.isRunning = false;
		// Deleting the directory is what makes each install fresh, since FileUtil's path is the
		// same for every test.
		FileUtil.deleteDirectory(new File(FileUtil.getDatabaseDir()));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Presses a button of the latest AlertDialog, then runs what it posted to the main looper. */
	static void pressDialogButton(int which) {
		// This throws if no AlertDialog has been shown yet. The which argument is one of the
		// AlertDialog.BUTTON_* constants.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}
}

package com.valbelix.beidanci;

import android.os.Environment;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.database.CikuDbManager;
import com.valbelix.beidanci.database.SplashDatabase;
import com.valbelix.beidanci.util.CacheHelper;
import com.valbelix.beidanci.util.FileUtil;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

/**
 * A fresh install for each test: Robolectric keeps the app's static singletons between tests, and
 * the databases live at FileUtil's fixed path on the machine.
 */
final class AppTestSupport {

	private AppTestSupport() {
	}

	static void freshInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> type : new Class<?>[] {BeidanciDatabase.class, CikuDbManager.class, SplashDatabase.class, CacheHelper.class}) {
			Field field = type.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		delete(new File(FileUtil.getDatabaseDir()));
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}

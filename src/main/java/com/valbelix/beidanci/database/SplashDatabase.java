/*
 * Stores splash-screen entries in a local database_local file created through SQLiteOpenHelper,
 * shared as a singleton. Entries are keyed by their own splash_id: saving updates an existing
 * entry or inserts a new one, and a trigger keeps only the 50 newest rows by _id. Readers return
 * either all entries or only those whose begin and end times, in seconds, bracket the current
 * moment, most recently added first.
 */
package com.valbelix.beidanci.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbelix.beidanci.entity.SplashAd;
import com.valbelix.beidanci.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplashDatabase {

	private static SplashDatabase instance;
	private SQLiteDatabase database;
	private Logger logger = new Logger(getClass());

	private SplashDatabase(Context context) {
		SQLiteOpenHelper helper = new SplashOpenHelper(context);
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Version 1 helper. onCreate runs only when the file is first created and onUpgrade does
	 * nothing, so a changed schema is not applied to existing files.
	 */
	class SplashOpenHelper extends SQLiteOpenHelper{

		public SplashOpenHelper(Context context) {
			super(context, "database_local", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS splash_screen " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"url TEXT, " +
					"begin_time INTEGER, " +
					"end_time INTEGER, " +
					"add_time INTEGER , " +
					"splash_id INTEGER);");
			// After each insert, deletes every row beyond the 50 newest by _id. LIMIT -1 OFFSET 50
			// selects all rows after the first 50 in descending order, so the 51st insert removes
			// the oldest row.
			db.execSQL("CREATE TRIGGER IF NOT EXISTS splash_screen_limit AFTER INSERT ON splash_screen " 
			+"BEGIN " 
			+"DELETE FROM splash_screen " 
			+"WHERE _id IN " 
			+"(SELECT _id FROM splash_screen ORDER BY _id DESC LIMIT -1 OFFSET 50); " 
			+"END;");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 升级之后的回调
		}
		
	}

	public static SplashDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (BeidanciDatabase.class) {
				if (instance == null) {
					synchronized (SplashDatabase.class) {
						instance = new SplashDatabase(context.getApplicationContext());
					}
				}
			}
		}
		return instance;
	}
	
	public void saveSplashScreen(SplashAd mSplashAd) {
		// Upsert keyed by splash_id rather than _id, so saving the same ad twice updates its
		// existing row.
		Cursor cursor = database.rawQuery(
				"SELECT _id FROM splash_screen WHERE splash_id = ? ",
				new String[] { String.valueOf(mSplashAd.id) });
		if (cursor.getCount() <= 0) {
			logger.logDebug("insert splashscreen");
			database.insert("splash_screen", null, mSplashAd.toContentValues());
		} else {
			logger.logDebug("update splashscreen");
			database.update("splash_screen", mSplashAd.toContentValues(), "splash_id = ?", new String[]{String.valueOf(mSplashAd.id)});
		}
		cursor.close();
	}
	
	
	/*
	 * 获取所有启动画面的数据内容
	 */
	public List<SplashAd> getAllSplashScreens(){
		Cursor cursor = database.rawQuery("SELECT begin_time , add_time , end_time , url , splash_id FROM splash_screen", new String[]{});
		List<SplashAd> listSplash = new ArrayList<SplashAd>();
		if(cursor.getCount() > 0){
			while (cursor.moveToNext()) {
				SplashAd splashAd = new SplashAd();
				splashAd.beginTime = cursor.getInt(0);
				splashAd.addTime = cursor.getInt(1);
				splashAd.endTime = cursor.getInt(2);
				splashAd.url = cursor.getString(3);
				splashAd.id = cursor.getInt(4);
				listSplash.add(splashAd);
			}
		}
		cursor.close();
		return listSplash;
	}
	// 获取在启动范围内的图
	public List<SplashAd> getCurrentSplashScreens() {

		// Seconds since the epoch, the unit begin_time and end_time are compared in. Both bounds
		// are strict, so an entry whose begin_time equals the current second is excluded.
		int curTime = (int) (System.currentTimeMillis() / 1000);
		logger.logError("select splash now:" + curTime);
		Cursor cursor = database
				.rawQuery(
						"SELECT begin_time, add_time, end_time, url, splash_id FROM splash_screen WHERE begin_time < ? AND end_time > ? ORDER BY add_time DESC",
						new String[] { String.valueOf(curTime),
								String.valueOf(curTime) });
		List<SplashAd> listSplash = new ArrayList<SplashAd>();

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				SplashAd splashAd = new SplashAd();
				splashAd.beginTime = cursor.getInt(0);
				splashAd.addTime = cursor.getInt(1);
				splashAd.endTime = cursor.getInt(2);
				splashAd.url = cursor.getString(3);
				splashAd.id = cursor.getInt(4);
				listSplash.add(splashAd);
			}
		}
		logger.logError("today splash screen size:" + listSplash.size());
		cursor.close();
		
		return listSplash;
	}
	

}

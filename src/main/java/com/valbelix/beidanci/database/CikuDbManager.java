/*
 * Holds one shared connection to the word-list database. Its file name comes from the ciku
 * preference, with ciku_03 as the default. Writes go through update under a static lock. Errors
 * from update and query are logged rather than thrown, so query returns null on failure. close
 * shuts the connection and clears the singleton, so the next getInstance opens the file named by
 * the preference at that time.
 */
package com.valbelix.beidanci.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.Logger;
import com.valbelix.beidanci.util.PrefUtils;

/*
 * beidanci的数据库管理类
 */
public class CikuDbManager {
	private static CikuDbManager instance;
	private SQLiteDatabase database;
	private String dbName = null;
	private Logger logger = new Logger(getClass());

	private CikuDbManager(Context context) {
		try {
			dbName = PrefUtils.getString(context, "ciku", "ciku_03");
			database = SQLiteDatabase.openOrCreateDatabase(FileUtil.getDatabaseDir() + dbName, null);
		} catch (Exception e) {
			database = null;
		}
	}

	public static synchronized CikuDbManager getInstance(Context context) {
		if (instance == null) {
			synchronized (CikuDbManager.class) {
				if (instance == null) {
					synchronized (CikuDbManager.class) {
						instance = new CikuDbManager(context.getApplicationContext());
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * Static and taken only by update, so writes are serialised with each other but reads are not.
	 */
	private static final byte[] lock = new byte[0];

	public void update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			synchronized (lock) {
				database.update(table, values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			logger.logError(e.toString());
		}
		
	}

	public Cursor query(String sql, String[] selectionArgs) {
		Cursor result = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (String arg : selectionArgs) {
				sb.append(arg).append(";");
			}
			logger.logDebug(sql + " arg = " + sb.toString());
			result = database.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			logger.logError(e.toString());
		}
		return result;
	}

	public void close() {
		try {
			if (database != null && database.isOpen()) {
				database.close();
			}
			dbName = null;
			database = null;
			instance = null;
			logger.logDebug("close");
		} catch (Exception e) {
			logger.logError(e.toString());
		}
		
	}
}

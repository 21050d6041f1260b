/*
 * Wraps one SQLite file named Beidanci in the database directory as a process-wide singleton that
 * serves two tables: a catalogue of word lists (table_name), read into Ciku objects and saved by
 * id, and a per-day study log (record) keyed by a formatted date string. The catalogue methods
 * return null, an empty list or zero when the file failed to open, while the record methods use
 * the connection directly. Today's row is created by insertTodayRecord. updateTodayRecord,
 * markTodayReviewed and setTodayRecord only change a row that already exists for today's date.
 */
package com.valbelix.beidanci.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valbelix.beidanci.ActivitySelectDb;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.entity.DailyRecord;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.Logger;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeidanciDatabase {
	
	private static BeidanciDatabase instance;
	/**
	 * Null when openOrCreateDatabase threw; the catalogue methods check this before querying.
	 */
	private SQLiteDatabase database;
	private Logger logger = new Logger(getClass());

	private BeidanciDatabase(Context context) {
		try {
			database = SQLiteDatabase.openOrCreateDatabase(FileUtil.getDatabaseDir() + "Beidanci", null);
		} catch (Exception e) {
			database = null;
		}
	}
	
	/**
	 * Builds the single instance lazily from the application context, so the static field holds no
	 * Activity; later calls ignore the context they are given.
	 */
	public static BeidanciDatabase getInstance(Context context){
		if (instance == null) {
			synchronized (BeidanciDatabase.class) {
				if (instance == null) {
					synchronized (BeidanciDatabase.class) {
						instance = new BeidanciDatabase(context.getApplicationContext());
					}
				}
			}
		}
		return instance;
	}
	
	public void execute(String sql){
		database.execSQL(sql);
	}
	
	// 从数据库获取词典 
	public Ciku getCiku(Context context, String name){
		// Reads the first row whose name matches, taking columns by position: 0 id, 1 dbName, 2
		// name, 3 word count, 4 url, 5 audio url, 6 audio size, 7 ciku size, 8 type, 9 type id.
		// ActivitySelectDb.COLUMNS must list them in that order. Returns null when nothing matches
		// or the database is not open.
		final String TABLE_NAME = "table_name";
		final String[] columns = ActivitySelectDb.COLUMNS;
		Ciku ciku = null;
		if (database != null) {
			final String sql = "SELECT " + TextUtils.join(",", columns) + " FROM " + TABLE_NAME + " WHERE name"
					+ " = ? ";
			Cursor cursor = database.rawQuery(sql, new String[] { name });
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					ciku = new Ciku();
					ciku.id = cursor.getInt(0);
					ciku.dbName = cursor.getString(1);
					ciku.name = cursor.getString(2);
					ciku.wordCount = cursor.getInt(3);
					ciku.url = cursor.getString(4);
					ciku.audioUrl = cursor.getString(5);
					// checked and enabled come from files on disk, not from the row, so they
					// reflect the download state at the moment of reading.
					ciku.checked = AppStartup.hasCikuFile(ciku.dbName);
					ciku.enabled = AppStartup.hasDownloadedCiku(ciku.dbName);
					ciku.audioSize = cursor.getInt(6);
					ciku.cikuSize = cursor.getInt(7);
					ciku.type = cursor.getString(8);
					ciku.typeId = cursor.getInt(9);
				}
				cursor.close();
			}
		}
		
		return ciku;
	}

	// 从数据库获取词典标题
	public List<Ciku> getAllCiku(Context context) {
		final String TABLE_NAME = "table_name";
		final String[] columns = ActivitySelectDb.COLUMNS;
		List<Ciku> result = new ArrayList<Ciku>();
		if (database != null) {
			// Ordering by _id only fixes the read order, because the list is re-sorted below with
			// Ciku's own ordering before it is returned.
			final String sql = "SELECT " + TextUtils.join(",", columns) + " FROM " + TABLE_NAME + " ORDER BY _id ASC";
			final long startTime = TimeUtils.now();
			Cursor cursor = database.rawQuery(sql, new String[] {});
			if (cursor != null) {
				logger.logDebug("count=" + cursor.getCount());
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					// Presized to the row count; with no rows the empty list created above is
					// returned.
					result = new ArrayList<Ciku>(cursor.getCount());
					do {
						Ciku ciku = new Ciku();
						ciku.id = cursor.getInt(0);
						ciku.dbName = cursor.getString(1);
						ciku.name = cursor.getString(2);
						ciku.wordCount = cursor.getInt(3);
						ciku.url = cursor.getString(4);
						ciku.audioUrl = cursor.getString(5);
						ciku.checked = AppStartup.hasCikuFile(ciku.dbName);
						ciku.enabled = AppStartup.hasDownloadedCiku(ciku.dbName);
						ciku.audioSize = cursor.getInt(6);
						ciku.cikuSize = cursor.getInt(7);
						ciku.type = cursor.getString(8);
						ciku.typeId = cursor.getInt(9);
						// Only this method reads column 10 (sequence); getCiku leaves it at its
						// default.
						ciku.sequence = cursor.getInt(10);
						result.add(ciku);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			long time1 = TimeUtils.now();
			Collections.sort(result);
			long time2 = TimeUtils.now();
			logger.logDebug("read time:" + (time1 - startTime));
			logger.logDebug("sort time:" + (time2 - time1));
		}

		return result;
	}
	
	// 从数据库获取词典大小
	public int getWordCount(Context context, String name){
		// Zero both when the name has no row and when the database did not open.
		int wordCount = 0;
		if (database != null) {
			String sql = "SELECT word_count FROM table_name where name = ?";
			Cursor cursor = database.rawQuery(sql, new String[]{name});
			if(cursor != null){
				if (cursor.moveToFirst()) {
					wordCount = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		
		return wordCount;
	}

	// 已学到的单词个数
	public int getLearnedCount(Context context, String name){
		// With word_everyday at -1 the learned count is the stored today_id. Otherwise it is the
		// day's starting index plus the daily quota, capped at the list size. Example: day_first
		// 120, quota 30 and 140 words give min(150, 140) = 140. An unset day_first (-1) is clamped
		// to 0, giving 30.
		int wordEveryday = PrefUtils.getInt(context, "word_everyday", 30);
		if (wordEveryday == -1) {
			return PrefUtils.getInt(context, "today_id", 0);
		}
		return Math.min(Math.max(PrefUtils.getInt(context, "day_first", -1), 0) + wordEveryday, getWordCount(context, name));
	}

	// 保存词典表信息到数据库
	public void saveCiku(Ciku ciku) {
		final String TABLE_NAME = "table_name";
		if (database != null) {
			// Upsert by id: the row's existence is checked first, then it is updated or inserted
			// from the same ContentValues.
			String selectSql = "SELECT _id FROM " + TABLE_NAME + " where _id = ?";
			Cursor cursor = database.rawQuery(selectSql, new String[] { String.valueOf(ciku.id) });
			boolean isExist = false;
			if (cursor != null) {
				isExist = cursor.getCount() > 0;
				cursor.close();
			}
			if (isExist) {
				database.update(TABLE_NAME, ciku.toContentValues(), " _id = ? ",
						new String[] { String.valueOf(ciku.id) });
			} else {
				database.insert(TABLE_NAME, null, ciku.toContentValues());
			}
		}
	}
	
	// 更新今日背诵记录
	public void updateTodayRecord(Context context){
		// Today's formatted date is the key every record method looks up, and insertTodayRecord
		// keeps it to one row per day.
		final String rawDate = TimeUtils.formatDate(TimeUtils.now());
		final int recordId;
		int recordCount;
		Cursor cursor = database.rawQuery("SELECT _id, record_count FROM record WHERE record_date = ?", new String[]{rawDate});
		// Each call adds one study session to today's count; when no row exists for today nothing
		// is written.
		if (cursor.getCount() > 0) {
			try {
				if(cursor.moveToNext()){
					recordId = cursor.getInt(0);
					recordCount = cursor.getInt(1);
					recordCount++;
					ContentValues values = new ContentValues();
					values.put("record_count", recordCount);
					database.update("record", values, "_id = ?", new String[]{String.valueOf(recordId)});
					
					// 更新单词个数
					if (PrefUtils.getInt(context, "word_everyday", 30) == -1) {
						// With word_everyday at -1, today's words are today_id minus last_day_id,
						// e.g. 250 - 200 = 50; otherwise they are the number of entries in today's
						// day list.
						values.put("record_words", PrefUtils.getInt(context, "today_id", 0)
								- PrefUtils.getInt(context, "last_day_id", 0));
					} else {
						String[] word_day = AppStartup.getDayList(context);
						if (word_day != null) {
							values.put("record_words", word_day.length);
						}
					}
					// values still holds record_count, so this write stores the count together
					// with record_words.
					database.update("record", values, "_id = ?", new String[]{String.valueOf(recordId)});
				}
			} catch (Exception e) {
			}
		}
		cursor.close();
	}
	
	// 获取今日背诵次数
	public int getTodayRecordCount(){
		// Zero when today has no row yet.
		String todayDate = TimeUtils.formatDate(TimeUtils.now());
		Cursor cursor = database.rawQuery("SELECT record_count FROM record WHERE record_date = ?", new String[]{todayDate});
		int count = 0;
		if(cursor.getCount() > 0){
			if(cursor.moveToNext()){
				count = cursor.getInt(0);
			}
		}
		cursor.close();
		return count;
	}
	
	// 设置今日已经进行了回顾模式
	public void markTodayReviewed(){
		// Sets review to 1 on today's row only when one exists; otherwise nothing changes.
		String todayDate = TimeUtils.formatDate(TimeUtils.now());
		Cursor cursor = database.rawQuery("SELECT _id FROM record WHERE record_date = ?", new String[]{todayDate});
		if(cursor.getCount() > 0){
			if(cursor.moveToNext()){
				int recordId = cursor.getInt(0);
				ContentValues values = new ContentValues();
				values.put("review", 1);
				database.update("record", values, "_id = ?", new String[]{String.valueOf(recordId)});
			}
		}
		cursor.close();
	}
	
	// 手动修改今日的背单词信息
	public void setTodayRecord(int record_count, int record_days){
		// Overwrites today's session count and day streak, matched by date; with no row for today
		// the update touches nothing.
		String todayDate = TimeUtils.formatDate(TimeUtils.now());
		ContentValues values = new ContentValues();
		values.put("record_days", record_days);
		values.put("record_count", record_count);
		database.update("record", values, "record_date = ?", new String[]{todayDate});
	}
	
	public void insertTodayRecord(Context context){
		// Creates today's row at most once; if a row with today's date already exists nothing is
		// written.
		final String todayDate = TimeUtils.formatDate(TimeUtils.now());
		Cursor cursor = database.rawQuery("SELECT _id FROM record WHERE record_date = ?", new String[]{todayDate});
		if(cursor.getCount() > 0){
			//无需进行插入操作
			cursor.close();
		}else{
			cursor.close();
			DailyRecord record = new DailyRecord();
			record.recordCount = 0;
			record.recordDate = todayDate;
			// The streak continues from the most recent record by time, whatever days were
			// skipped. A first-ever record gets 1, and a last record_days of 7 gives 8.
			record.recordDays = getRecordDays() + 1;
			// Stored in seconds since the epoch; getRecentRecords and getRecordDays sort on this
			// column.
			record.recordTime = (int) (TimeUtils.now() / 1000);
			record.review = false;
			if(PrefUtils.getInt(context, "word_everyday", 30) == -1){
				record.recordWords = PrefUtils.getInt(context, "today_id", 0) - PrefUtils.getInt(context, "last_day_id", 0);
			}else{
				String[] dayList = AppStartup.getDayList(context);
				if(dayList != null){
					// When getDayList returns null, recordWords keeps the DailyRecord default.
					record.recordWords = dayList.length;
				}
			}
			logger.logDebug("record count:" + record.recordWords);
			database.insert("record", null, record.toContentValues());
		}
	}
	
	//获取最近的10条记录
	public List<DailyRecord> getRecentRecords(){
		// Newest first by record_time, at most 10 rows; DailyRecord(cursor) receives the columns
		// in the order selected here.
		Cursor cursor = database.rawQuery("SELECT _id," +
				"record_date," +
				"record_time," +
				"review," +
				"record_days," +
				"record_count," +
				"record_words FROM record ORDER BY record_time DESC LIMIT 10", null);
		List<DailyRecord> records = new ArrayList<DailyRecord>();
		try {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					records.add(new DailyRecord(cursor));
				}
			}
		} finally {
			cursor.close();
		}
		
		return records;
	}
	
	// 获取最近一次的record_days
	public int getRecordDays(){
		// Zero when the table is empty, which makes the first inserted record day 1.
		Cursor cursor = database.rawQuery("SELECT record_days FROM record ORDER BY record_time DESC LIMIT 1", null);
		int recordDays = 0;
		if(cursor.getCount() > 0){
			if(cursor.moveToFirst()){
				recordDays = cursor.getInt(0);
			}
		}
		cursor.close();
		return recordDays;
	}

}

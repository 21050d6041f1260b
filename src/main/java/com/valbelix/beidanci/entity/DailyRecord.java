/*
 * Holds one day's study record, read from a database cursor row and written back as ContentValues
 * for insert or update.
 */
package com.valbelix.beidanci.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class DailyRecord {
    public int id;
    public String recordDate;
    public int recordTime;
    public boolean review;
    public int recordDays;
    public int recordCount;
    public int recordWords;

    public DailyRecord() {
        review = false;
    }

    /**
     * Reads columns by position, so the query must select id, date, time, review flag, days, count
     * and words in that order. Any nonzero review value counts as true.
     */
    public DailyRecord(Cursor cursor) {
        id = cursor.getInt(0);
        recordDate = cursor.getString(1);
        recordTime = cursor.getInt(2);
        review = cursor.getInt(3) != 0;
        recordDays = cursor.getInt(4);
        recordCount = cursor.getInt(5);
        recordWords = cursor.getInt(6);
    }

    /**
     * The row id is left out so it is not written, and review is stored as 1 or 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("record_date", recordDate);
        values.put("record_time", recordTime);
        values.put("review", review ? 1 : 0);
        values.put("record_days", recordDays);
        values.put("record_count", recordCount);
        values.put("record_words", recordWords);
        return values;
    }
}

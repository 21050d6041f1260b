/*
 * Takes a snapshot of the word-list settings from preferences in the constructor, and queries the
 * word table by the id column that the order setting selects. When today_id has reached the word
 * count of the chosen list, the constructor resets today_id and last_day_id to 0, both in
 * preferences and in the snapshot.
 */
package com.valbelix.beidanci.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.database.CikuDbManager;
import com.valbelix.beidanci.entity.Word;

import java.util.ArrayList;
import java.util.List;

public class WordRepository {
    /**
     * Read by position after the id column: word, interpretation, ps, remember, cn and en fill the
     * Word fields word, interpretation, phonetic, level, example and sound.
     */
    public static final String[] WORD_COLUMNS = {
            "word",
            "interpretation",
            "ps",
            "remember",
            "cn",
            "en",
    };

    /**
     * The order preference picks the id column by index; values at or above the length fall back
     * to 1.
     */
    public static final String[] ID_COLUMNS = {
            "_id",
            "random_id",
            "reverse_id",
    };


    public Context context;
    /**
     * Copied from preferences once at construction; later preference changes do not update these
     * fields.
     */
    public int order, wordEveryday, offsetEveryday, unlockMode, todayId;
    public String idColumn;

    public WordRepository(Context context) {
        this.context = context;
        order = PrefUtils.getInt(context, "order", 1);
        if (order >= ID_COLUMNS.length) {
            order = 1;
        }
        idColumn = ID_COLUMNS[order];
        wordEveryday = PrefUtils.getInt(context, "word_everyday", 30);
        offsetEveryday = PrefUtils.getInt(context, "offset_everyday", 0);
        unlockMode = PrefUtils.getInt(this.context, "unlock_mode", 1);
        todayId = PrefUtils.getInt(context, "today_id", 0);

        String cikuType = PrefUtils.getString(context, "ciku", "ciku_03");
        int count = BeidanciDatabase.getInstance(context).getWordCount(context, cikuType);
        // The whole word list has been learned: start again from the beginning
        if (todayId == count) {
            PrefUtils.putInt(context, "today_id", 0);
            PrefUtils.putInt(context, "last_day_id", 0);
            todayId = 0;
        }
    }

    /**
     * Ids with the given remember value, highest first; the list is empty when no row matches or
     * no cursor is returned.
     */
    public List<Integer> listIdsByRemember(int remember) {
        List<Integer> list = new ArrayList<Integer>();
        String sql = "SELECT " + idColumn + " FROM word WHERE remember = ? ORDER BY " + idColumn + " DESC";
        Logger.logDebug("SQL", sql);
        Cursor cursor = CikuDbManager.getInstance(context).query(sql, new String[] {String.valueOf(remember)});
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Looks up one word by the current id column without filtering on remember, and returns null
     * when no row matches.
     */
    public Word loadWord(int id) {
        Word word = null;
        String sql = "SELECT " + idColumn + "," + TextUtils.join(",", WORD_COLUMNS) + " FROM word WHERE " + idColumn + " = ?";
        String[] args = {String.valueOf(id)};
        Cursor cursor = CikuDbManager.getInstance(context).query(sql, args);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                word = new Word();
                word.id = cursor.getInt(0);
                word.word = cursor.getString(1);
                word.interpretation = cursor.getString(2);
                word.phonetic = cursor.getString(3);
                word.level = cursor.getInt(4);
                word.example = cursor.getString(5);
                word.sound = cursor.getString(6);
            }
            cursor.close();
        }
        return word;
    }

}

/*
 * Prepares the word-learning state for each day. init puts the bundled databases in place and
 * calls refreshDaily, which at most once per day, tracked in preferences, advances the learning
 * window through changeCiku. changeCiku computes the new first and last word ids, builds today's
 * id list with buildWordIds, and stores it as a comma-joined preference that getDayList reads
 * back. The other helpers check audio and database files and read or set the remember flag of
 * words through CikuDbManager.
 */
package com.valbelix.beidanci.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.database.CikuDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppStartup {


    /**
     * Multiples of the daily count added to the last reviewed id once every word is learned, so
     * review blocks start at lastId, lastId+4n and lastId+6n.
     */
    public static final int[] REVIEW_OFFSETS = {0, 4, 6};
    /**
     * How many days back the review blocks start while new words remain: 7, 3 and 1 days' worth of
     * words before today's first id.
     */
    public static final int[] REVIEW_DAYS_AGO = {7, 3, 1};

    /**
     * Copies the bundled databases from the assets when they are missing, before anything opens
     * them, then refreshes the day.
     */
    public static void init(Context context) {
        for (String name : new String[] {"Beidanci", "ciku_03"}) {
            // Only missing files are copied, so an existing database with the user's progress is
            // not overwritten.
            if (!hasCikuFile(name)) {
                FileUtil.copyAsset(context, name, FileUtil.getDatabaseDir() + name);
            }
        }
        refreshDaily(context);
    }

    public static void refreshDaily(Context context) {
        long lastChangeTime = PrefUtils.getLong(context, "last_change_time_new", 0L);

        long now = TimeUtils.now();
        // A stored change time later than now is reset to 0, which forces the day change below.
        if (now < lastChangeTime) {
            PrefUtils.putLong(context, "last_change_time_new", 0L);
            lastChangeTime = 0L;
        }
        Logger.logDebug("CikuUtils", "lastChangeTime=" + lastChangeTime + ";now=" + now);
        // At least 24 hours have passed since the stored mark, so AppUtils.getChangeTime() is
        // saved as the new mark and a new day starts.
        if (now - lastChangeTime >= DateUtils.DAY_IN_MILLIS) {
            Logger.logDebug("CikuUtils", "change");
            PrefUtils.putLong(context, "last_change_time_new", AppUtils.getChangeTime());
            // A daily count of -1 means there is no fixed daily list. In that case only
            // last_day_id moves up to today_id, and ReviewPlanner.loadDayIds uses it as its lower
            // bound.
            if (PrefUtils.getInt(context, "word_everyday", 30) != -1) {
                changeCiku(context, false);
            } else {
                PrefUtils.putInt(context, "last_day_id", PrefUtils.getInt(context, "today_id", 0));
            }
        } else {
            Logger.logDebug("CikuUtils", "unchange");
        }
        // Runs on every call, whether or not the day changed.
        BeidanciDatabase.getInstance(context).insertTodayRecord(context);
    }


    public static void changeCiku(Context context, boolean ignoreTotalTime) {
        Logger.logDebug("CikuUtils", "change");
        String cikuType = PrefUtils.getString(context, "ciku", "ciku_03");

        int oldStart = PrefUtils.getInt(context, "day_first", -1);
        int oldEnd = PrefUtils.getInt(context, "day_last", -1);
        int wordEveryday = PrefUtils.getInt(context, "word_everyday", 30);
        int cikuNumber = BeidanciDatabase.getInstance(context).getWordCount(context, cikuType);

        // When both ends have reached the word count, the window restarts from the beginning as if
        // nothing had been learned.
        if (oldStart == cikuNumber && oldEnd == cikuNumber) {
            oldStart = -1;
            oldEnd = -1;
        }

        int newEnd, newFirst;

        if (oldStart == -1) {
            newEnd = 0;
            newFirst = 0;
        } else {
            // The review end advances only once seven days' worth of words are learned. Example
            // with 30 a day and 1000 words: oldStart 210 and oldEnd 0 give newEnd 30 and newFirst
            // 240. oldStart 990 gives newFirst 1000, capped by the word count.
            if (oldStart >= wordEveryday * 7) {
                newEnd = oldEnd + Math.min(cikuNumber - oldEnd, wordEveryday);
            } else {
                newEnd = oldEnd;
            }
            newFirst = oldStart + Math.min(cikuNumber - oldStart, wordEveryday);
        }

        // Resets today's progress; offset_everyday 0 makes ReviewPlanner begin at the first entry
        // of the new list.
        PrefUtils.putString(context, "review_today", null);
        PrefUtils.putBoolean(context, "follow_refresh", true);
        PrefUtils.putInt(context, "learning_today_index", 0);
        PrefUtils.putInt(context, "day_last", newEnd);
        PrefUtils.putInt(context, "day_first", newFirst);
        PrefUtils.putInt(context, "offset_everyday", 0);

        List<Integer> dayList = buildWordIds(newFirst, newEnd, cikuNumber, wordEveryday);
        Logger.logDebug("list", dayList.toString());
        saveDayList(context, dayList);

        // Unless ignoreTotalTime is set, the day's time and unlock count are added to the all-time
        // totals, and the day counters are set to zero.
        if (!ignoreTotalTime) {
            PrefUtils.putLong(context, "all_time", PrefUtils.getLong(context, "day_time", 0L) + PrefUtils.getLong(context, "all_time", 0L));
            PrefUtils.putLong(context, "day_time", 0L);
            PrefUtils.putInt(context, "all_unlock_count", PrefUtils.getInt(context, "day_unlock_count", 0) + PrefUtils.getInt(context, "all_unlock_count", 0));
            PrefUtils.putInt(context, "day_unlock_count", 0);
        }
    }


    /**
     * Ids start at 1, so each block holds start+1 to start+count. Example: firstId 240, count 30
     * and 1000 words give new ids 241..270, then reviews 31..60 (7 days back), 151..180 (3 days)
     * and 211..240 (1 day).
     */
    public static List<Integer> buildWordIds(int firstId, int lastId, int cikuNumber, int dayWordCount) {
        Logger.logDebug("generateWordList", "firstId=" + firstId);
        Logger.logDebug("generateWordList", "lastId=" + lastId);
        Logger.logDebug("generateWordList", "dayWord=" + dayWordCount);
        Logger.logDebug("generateWordList", "cikuNumber=" + cikuNumber);

        List<Integer> words = new ArrayList<Integer>();
        // New ids are capped at the word count, so the last learning day may be shorter.
        if (firstId < cikuNumber) {
            // New words for today, then the words of earlier days for review
            int offset = Math.min(cikuNumber - firstId, dayWordCount);
            for (int i = 1; i <= offset; i++) {
                words.add(firstId + i);
            }

            for (int i : REVIEW_DAYS_AGO) {
                int start = firstId - (dayWordCount * i);
                // Review blocks that would start below 0 are skipped, so the first days have fewer
                // reviews.
                if (start >= 0) {
                    for (int j = 1; j <= dayWordCount; j++) {
                        words.add(start + j);
                    }
                }
            }
        } else {
            // All words learned: only review, counted from the last reviewed id
            for (int i : REVIEW_OFFSETS) {
                int start = lastId + (dayWordCount * i);
                // Offsets ascend, so once a block starts past the end every later one would too.
                // Example: lastId 960, count 30 and 1000 words give 961..990, then 1080 stops the
                // loop.
                if (start >= cikuNumber) {
                    break;
                }
                int offset = Math.min(cikuNumber - start, dayWordCount);
                for (int j = 1; j <= offset; j++) {
                    words.add(start + j);
                }
            }
        }
        return words;
    }


    public static String[] getDayList(Context context) {
        String dayList = PrefUtils.getString(context, "day_list", null);
        // Returns null, not an empty array, when nothing is stored.
        return !TextUtils.isEmpty(dayList) ? dayList.split(",") : null;
    }

    public static void saveDayList(Context context, List<Integer> dayList) {
        // An empty list leaves the previous day_list in place.
        if (dayList.isEmpty()) {
            return;
        }
        StringBuilder dayListValue = new StringBuilder();
        for (Iterator<Integer> iterator = dayList.iterator(); iterator.hasNext(); ) {
            dayListValue.append(iterator.next());
            if (iterator.hasNext()) {
                dayListValue.append(",");
            }
        }
        PrefUtils.putString(context, "day_list", dayListValue.toString());
    }




    /**
     * Audio files are named by a hash of the word plus a fixed suffix, inside a folder per word
     * list. The result is null when the word is empty, storage is unavailable or the file is
     * absent.
     */
    public static String getCikuFilePath(Context context, String word) {
        String filePath = null;

        if (!TextUtils.isEmpty(word)) {
            String type = PrefUtils.getString(context, "ciku", "ciku_03");
            String filename = AppUtils.hash(word + "SALT_PLACEHOLDER");
            filePath = FileUtil.getAudioDir() + type + File.separator + filename;
            Logger.logDebug(word, filePath);
            if (!FileUtil.initStorage() || !FileUtil.fileExists(filePath)) {
                filePath = null;
            }
        }
        return filePath;
    }


    public static boolean hasCikuFile(String filename) {
        return !TextUtils.isEmpty(filename) && FileUtil.fileExists(FileUtil.getDatabaseDir() + filename);
    }
    public static void setRemember(Context context, int id, int remember) {
        int order = PrefUtils.getInt(context, "order", 1);
        // Order values at or above the column count fall back to index 1, as in WordRepository.
        if (order >= WordRepository.ID_COLUMNS.length) {
            order = 1;
        }
        String idColumn = WordRepository.ID_COLUMNS[order];

        ContentValues values = new ContentValues();
        values.put("remember", remember);
        // ReviewPlanner passes 2 here, and its queries exclude rows whose remember is 2.
        CikuDbManager.getInstance(context).update("word", values, idColumn + " = ? ", new String[]{String.valueOf(id)});
    }


    public static boolean hasDownloadedCiku(String filepath) {
        // filepath is relative to the audio directory.
        return !TextUtils.isEmpty(filepath) && FileUtil.initStorage() && FileUtil.fileExists(FileUtil.getAudioDir() + filepath);
    }

    public static boolean hasWord(Context context, String word) {
        boolean exists = false;
        // Counts only words whose remember flag is 1.
        String sql = "SELECT _id FROM word WHERE word = ? AND remember = ?";
        String[] args = new String[] {word, String.valueOf(1)};
        Cursor cursor = CikuDbManager.getInstance(context).query(sql, args);
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        return exists;
    }

}

/*
 * Builds the sequence of words shown for review and steps through it. The constructor reads
 * settings through WordRepository. With a fixed daily count it takes today's stored id list,
 * starting at offset_everyday and wrapping around; otherwise it queries the words after today_id.
 * It keeps up to unlockMode words and sets the current, previous and next word. moveNext, movePrev
 * and removeCurrent shift these three fields along the list. removeCurrent also sets the word's
 * remember flag to 2, which every filtering query here excludes.
 */
package com.valbelix.beidanci.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.valbelix.beidanci.database.CikuDbManager;
import com.valbelix.beidanci.entity.Word;

import java.util.ArrayList;
import java.util.List;

public class ReviewPlanner {

    private Context context;
    private WordRepository config;
    private String idColumn;
    private String[] dayIds;
    /**
     * Position in dayIds just after the last entry the constructor examined, wrapped to the list
     * length.
     */
    public int dayIndex;
    private List<Word> words = new ArrayList<Word>();
    public Word prevWord = null, currentWord = null, nextWord = null;
    /**
     * Position of currentWord in words; prevWord and nextWord come from neighbouring entries when
     * they lie inside the list.
     */
    private int index = 0;

    public ReviewPlanner(Context context) {
        this.context = context;
        config = new WordRepository(context);
        idColumn = config.idColumn;
        index = 0;
        if (config.wordEveryday != -1) {
            dayIds = AppStartup.getDayList(context);
            if (dayIds != null && dayIds.length != 0) {
                words = new ArrayList<Word>(config.unlockMode);
                for (int i = 0; i < dayIds.length; i++) {
                    // Walks the day list once, starting at the stored offset; for example, 5 ids
                    // with offset 3 visit positions 3, 4, 0, 1, 2. Ids that are missing or have
                    // remember 2 are skipped until unlockMode words are found.
                    dayIndex = (config.offsetEveryday + i) % dayIds.length;
                    int id = Integer.valueOf(dayIds[dayIndex]);
                    if (isValidId(id)) {
                        Word word = loadWordById(id);
                        if (word != null) {
                            words.add(word);
                            if (words.size() >= config.unlockMode) {
                                break;
                            }
                        }
                    }
                }
                // With offset 3 over 5 ids and a stop at position 4, this gives 0.
                dayIndex = (dayIndex + 1) % dayIds.length;
            }
        } else {
            words = loadNextWords();
        }

        loadCurrent();
    }

    public List<Word> getWords() {
        return words;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Resets to the first word. At the start, prevWord comes from a database lookup of the nearest
     * lower id, so it can be a word outside the list.
     */
    public void loadCurrent() {
        index = 0;
        currentWord = null;
        nextWord = null;
        prevWord = null;
        if (words.size() > 0) {
            currentWord = words.get(index);
        }
        if (words.size() > 1) {
            nextWord = words.get(index + 1);
        }
        if (currentWord != null) {
            prevWord = findPrevWord(currentWord.id);
        }
    }

    /**
     * Returns up to unlockMode words after today_id in the current order, skipping remember 2. For
     * example, todayId 40 and unlockMode 3 give the three lowest qualifying ids above 40. Columns
     * are read by position in WORD_COLUMNS order, so reordering that array changes which field
     * each value lands in.
     */
    private List<Word> loadNextWords() {
        List<Word> words = new ArrayList<Word>(config.unlockMode);

        String sql = "SELECT " + idColumn + " , " + TextUtils.join(",", WordRepository.WORD_COLUMNS) + " FROM word WHERE "
                + idColumn + " > ? AND remember <> ? ORDER BY " + idColumn
                + " ASC LIMIT ? ";
        String[] args = new String[] {String.valueOf(config.todayId),
                String.valueOf(2),
                String.valueOf(config.unlockMode)};
        Cursor cursor = CikuDbManager.getInstance(context).query(sql, args);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Word word = new Word();
                    word.id = cursor.getInt(0);
                    word.word = cursor.getString(1);
                    word.interpretation = cursor.getString(2);
                    word.phonetic = cursor.getString(3);
                    word.level = cursor.getInt(4);
                    word.example = cursor.getString(5);
                    word.sound = cursor.getString(6);
                    words.add(word);
                }
            }
            cursor.close();
        }
        return words;
    }

    /**
     * Without a fixed daily count, returns the ids after last_day_id up to today_id; otherwise,
     * the stored day ids whose remember is not 2. Both are sorted ascending, and the list is empty
     * when no day list is stored.
     */
    public List<Integer> loadDayIds() {
        List<Integer> ids = new ArrayList<Integer>();
        if (config.wordEveryday == -1) {
            int id = PrefUtils.getInt(context, "last_day_id", 0);
            String sql = "SELECT " + idColumn + " FROM word WHERE " + idColumn + " > ? AND "
                    + idColumn + " <= ? AND remember <> ? ORDER BY " + idColumn + " ASC";
            String[] args = new String[]{String.valueOf(id),
                    String.valueOf(config.todayId),
                    String.valueOf(2)};
            Cursor cursor = CikuDbManager.getInstance(context).query(sql, args);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(0));
                    }
                }
                cursor.close();
            }
        } else {
            if (dayIds == null || dayIds.length == 0) {
                return ids;
            }

            // The stored ids are joined into the IN clause as text, so day_list must hold only
            // comma-separated numbers, as saveDayList writes it.
            String sql = "SELECT " + idColumn + " FROM word WHERE " + idColumn + " in ( " + TextUtils.join(",", dayIds) + ") AND remember <> ? ORDER BY " + idColumn + " ASC";
            String[] args = new String[]{String.valueOf(2)};
            Cursor cursor = CikuDbManager.getInstance(context).query(sql, args);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getInt(0));
                    }
                }
                cursor.close();
            }
        }
        return ids;
    }

    public boolean hasPrev() {
        return prevWord != null;
    }

    public boolean hasNext() {
        return nextWord != null;
    }

    /**
     * Precondition: hasNext(). Otherwise currentWord becomes null and the lookup below throws.
     */
    public void moveNext() {
        index += 1;
        prevWord = currentWord;
        currentWord = nextWord;
        nextWord = findNextWord(currentWord.id);
    }

    /**
     * Precondition: hasPrev(). Once index is 0 or below, the previous word is looked up in the
     * database, not in the list.
     */
    public void movePrev() {
        index -= 1;
        nextWord = currentWord;
        currentWord = prevWord;
        prevWord = findPrevWord(currentWord.id);
    }

    /**
     * The list entry is removed while index stays, so the following word now sits at index and
     * becomes current. When index lies outside the list, as after moving back past its start,
     * nothing is removed and index moves up by one.
     */
    public void removeCurrent() {
        AppStartup.setRemember(context, currentWord.id, 2);
        if (index >= 0 && index < words.size()) {
            words.remove(index);
        } else {
            index += 1;
        }
        currentWord = nextWord;
        if (currentWord != null) {
            nextWord = findNextWord(currentWord.id);
        }
    }

    /**
     * True only for a positive id that has a row in the current order column with remember not
     * equal to 2.
     */
    public boolean isValidId(int id) {
        boolean exists = false;
        if (id > 0) {
            String sql = "SELECT " + idColumn + " FROM word WHERE "
                    + idColumn + " = ? AND remember <> ?";
            String[] args = new String[] {String.valueOf(id), String.valueOf(2)};
            Cursor cursor = CikuDbManager.getInstance(context).query(sql, args);
            if (cursor != null) {
                exists = cursor.getCount() > 0;
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Unlike isValidId, does not filter on remember; returns null for ids of 0 or below, or when
     * no row matches.
     */
    public Word loadWordById(int id) {
        Word word = null;
        if (id > 0) {
            String sql = "SELECT " + idColumn + " , " + TextUtils.join(",", WordRepository.WORD_COLUMNS) + " FROM word WHERE "
                    + idColumn + " = ? ";
            String[] args = new String[] {String.valueOf(id)};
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
        }
        return word;
    }

    /**
     * Inside the list, uses the entry before index. At or before the list's start, uses the
     * nearest lower id whose remember is not 2.
     */
    public Word findPrevWord(int id) {
        Word word = null;
        if (id > 0) {
            if (index > 0) {
                word = words.get(index - 1);
            } else {
                String sql = "SELECT " + idColumn + " , " + TextUtils.join(",", WordRepository.WORD_COLUMNS) + " FROM word WHERE "
                        + idColumn + " < ? AND remember <> ? ORDER BY " + idColumn + " DESC LIMIT 1 ";
                String[] args = new String[] {String.valueOf(id), String.valueOf(2)};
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
            }
        }
        return word;
    }

    /**
     * Returns the list entry after index, or null at the end of the list; only when index is below
     * -1 does the word come from the database.
     */
    public Word findNextWord(int id) {
        Word word = null;
        if (id > 0) {
            if (index < (-1)) {
                String sql = "SELECT " + idColumn + " , " + TextUtils.join(",", WordRepository.WORD_COLUMNS) + " FROM word WHERE "
                        + idColumn + " > ? AND remember <> ? ORDER BY " + idColumn + " ASC LIMIT 1 ";
                String[] args = new String[] {String.valueOf(id), String.valueOf(2)};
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
            } else {
                if (index < (words.size() - 1)) {
                    word = words.get(index + 1);
                }
            }
        }
        return word;
    }
}

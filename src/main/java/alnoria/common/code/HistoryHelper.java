/*
 * Stores both lists in one SQLite table, told apart by the list column. The primary key lets each
 * word and dictionary pair appear at most once per list. Order comes from a time counter rather
 * than a clock: every insert takes one more than the largest value in the whole table. Readers
 * fetch a list one row per query, newest first, and counts and favorite checks are plain row
 * counts.
 */
package alnoria.common.code;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history (list 2) and the favorites (list 3) in the app's own database: one row per word and
 * dictionary in each list, newest first.
 */
public class HistoryHelper extends SQLiteOpenHelper {
    /**
     * These values equal the BisObject type numbers, so a list screen's type is passed straight
     * through as the list.
     */
    public static final int HISTORY = 2;
    public static final int FAVORITES = 3;

    public HistoryHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE words (list INTEGER, word TEXT, dict INTEGER, time INTEGER, PRIMARY KEY (list, word, dict))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // A word already in the list moves to the top.
    private void add(int list, String word, int dictType) {
        // INSERT OR REPLACE on the primary key replaces an existing row with a new time, which is
        // how a reopened word moves up. Example: apple gets 1, book 2, then apple again 3, so the
        // order becomes apple, book.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO words (list, word, dict, time) SELECT ?, ?, ?, IFNULL(MAX(time), 0) + 1 FROM words",
                new Object[]{list, word, dictType});
    }

    private void remove(int list, String word, int dictType) {
        getWritableDatabase().delete("words", "list = ? AND word = ? AND dict = ?",
                new String[]{String.valueOf(list), word, String.valueOf(dictType)});
    }

    public void AddHistory(String word, int dictType) {
        add(HISTORY, word, dictType);
    }

    public void RemoveHistory(String word, int dictType) {
        remove(HISTORY, word, dictType);
    }

    public void AddFavorite(String word, int dictType) {
        add(FAVORITES, word, dictType);
    }

    public void RemoveFavorite(String word, int dictType) {
        remove(FAVORITES, word, dictType);
    }

    public boolean isFavorite(String word, int dictType) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "words", "list = ? AND word = ? AND dict = ?",
                new String[]{String.valueOf(FAVORITES), word, String.valueOf(dictType)}) > 0;
    }

    public int GetCount(int list) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "words", "list = ?",
                new String[]{String.valueOf(list)});
    }

    /** The row at position, newest first, or null past the end. */
    public WordInfo GetItem(int list, int position) {
        // OFFSET picks the row at position in time order, one query for each row read.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT word, dict FROM words WHERE list = ? ORDER BY time DESC LIMIT 1 OFFSET ?",
                new String[]{String.valueOf(list), String.valueOf(position)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The phonetic is not stored, so history and favorites items carry an empty one.
            return new WordInfo(cursor.getString(0), "", cursor.getInt(1));
        }
    }

    public void DeleteAll(int list) {
        getWritableDatabase().delete("words", "list = ?", new String[]{String.valueOf(list)});
    }
}

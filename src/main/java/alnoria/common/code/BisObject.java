/*
 * Loads both dictionaries into memory once and answers the list screens by type: types 0 and 1
 * read the in-memory lists, and types 2 and 3 pass through to the HistoryHelper database.
 * lookUpWord is a lower-bound binary search that ignores letter case. getDetailOfPosition uses it
 * so that a history or favorites row opens the entry of the word's own dictionary. Opening an
 * entry also sets mCurrentWord, the word the detail page works on, and records dictionary rows in
 * history.
 */
package alnoria.common.code;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The two dictionaries (types 0 and 1, read from assets/dict1.txt and dict2.txt: one entry a line,
 * "word TAB phonetic TAB entry HTML", sorted by lowercased word), the history (type 2) and the
 * favorites (type 3).
 */
public class BisObject {
    /**
     * The index in this array is the dictionary type, so the file order fixes which file is type 0
     * and which is type 1.
     */
    private static final String[] DICT_FILES = {"dict1.txt", "dict2.txt"};

    /**
     * mWords and mDetails are parallel: for each type, the entry HTML at index i belongs to the
     * WordInfo at index i.
     */
    private final List<List<WordInfo>> mWords = new ArrayList<>();
    private final List<List<String>> mDetails = new ArrayList<>();
    public HistoryHelper mHisHelper;
    public WordInfo mCurrentWord;
    /**
     * Counts UpListenCount calls since this object was built.
     */
    public int miListenCount = 0;

    public BisObject(Context context) {
        mHisHelper = new HistoryHelper(context);
        for (int type = 0; type < DICT_FILES.length; type++) {
            List<WordInfo> words = new ArrayList<>();
            List<String> details = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(DICT_FILES[type]), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The limit of 3 keeps any further tabs inside the entry HTML. Lines with
                    // fewer than three fields are skipped from both lists, so the two lists stay
                    // in step.
                    String[] fields = line.split("\t", 3);
                    if (fields.length == 3) {
                        words.add(new WordInfo(fields[0], fields[1], type));
                        details.add(fields[2]);
                    }
                }
            } catch (IOException e) {
                // A missing or unreadable asset stops construction, so the app never runs with
                // only one dictionary loaded.
                throw new IllegalStateException("Cannot read " + DICT_FILES[type], e);
            }
            mWords.add(words);
            mDetails.add(details);
        }
    }

    /**
     * Position of the word in dictionary 0 or 1, or of the nearest word after it (the last word
     * when it comes after them all); exactly[0] tells an exact match in any letter case.
     */
    public long lookUpWord(String word, int type, boolean[] exactly) {
        exactly[0] = false;
        if (type != 0 && type != 1) {
            return 0;
        }
        List<WordInfo> words = mWords.get(type);
        String key = word.toLowerCase();
        // low ends at the first word whose lowercased form is not less than the key, which needs
        // the file sorted by the same String.compareTo order. Example in dictionary 0: "Ni"
        // becomes "ni" and lands on "night" at 7.
        int low = 0;
        int high = words.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (words.get(mid).getWord().toLowerCase().compareTo(key) < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        exactly[0] = low < words.size() && words.get(low).getWord().toLowerCase().equals(key);
        // A key past every word gives low == size, and the clamp returns the last row instead:
        // "zebra" gives 13, clamped to 12. On an empty dictionary this returns -1.
        return Math.min(low, words.size() - 1);
    }

    public int GetItemCount(int type) {
        if (type == 0 || type == 1) {
            return mWords.get(type).size();
        }
        if (type == HistoryHelper.HISTORY || type == HistoryHelper.FAVORITES) {
            return mHisHelper.GetCount(type);
        }
        return 0;
    }

    public WordInfo getItemFromID(int position, int type) {
        if (type == 0 || type == 1) {
            List<WordInfo> words = mWords.get(type);
            // Out-of-range positions give null rather than throwing.
            return position >= 0 && position < words.size() ? words.get(position) : null;
        }
        if (type == HistoryHelper.HISTORY || type == HistoryHelper.FAVORITES) {
            return mHisHelper.GetItem(type, position);
        }
        return null;
    }

    /**
     * The entry HTML of the row, from the word's own dictionary, which becomes mCurrentWord. A word
     * opened from dictionary 0 or 1 goes to the top of the history.
     */
    public String getDetailOfPosition(int position, int type) {
        WordInfo item = getItemFromID(position, type);
        if (item == null) {
            return "";
        }
        // Dictionary rows already carry the right index. History and favorites rows only hold a
        // word and its dictionary, so their index is found again by lookup.
        int index = position;
        if (type == 0 || type == 1) {
            mHisHelper.AddHistory(item.getWord(), type);
        } else {
            boolean[] exactly = new boolean[1];
            index = (int) lookUpWord(item.getWord(), item.iDictType, exactly);
            // A stored word that is no longer an exact match in its dictionary opens nothing.
            // mCurrentWord keeps the stored item, whose phonetic is empty.
            if (!exactly[0]) {
                mCurrentWord = item;
                return "";
            }
        }
        // mCurrentWord becomes the dictionary's own WordInfo, so it carries the phonetic that
        // history items lack.
        mCurrentWord = mWords.get(item.iDictType).get(index);
        return mDetails.get(item.iDictType).get(index);
    }

    public int getItemIconResource(WordInfo wordInfo, int type) {
        // The type argument is not used: the flag follows the word's own dictionary, and any value
        // other than 0 gets the second flag.
        if (wordInfo.iDictType == 0) {
            return Const.GetResource(R.drawable.lang1_flag);
        }
        return Const.GetResource(R.drawable.lang2_flag);
    }

    public boolean isFavorite(String word, int dictType) {
        return mHisHelper.isFavorite(word, dictType);
    }

    public void DeleteAll(int type) {
        if (type == HistoryHelper.HISTORY || type == HistoryHelper.FAVORITES) {
            mHisHelper.DeleteAll(type);
        }
    }

    public void UpListenCount() {
        miListenCount++;
    }
}

/*
 * A plain holder: the word is fixed, while the dictionary type and phonetic are public fields any
 * holder may change.
 */
package alnoria.common.code;

/**
 * One word of a dictionary, the history or the favorites. iDictType is the dictionary the word
 * belongs to: 0 (Lang1) or 1 (Lang2).
 */
public class WordInfo {
    private final String sWord;
    public int iDictType;
    public String sPhonetic;

    public WordInfo(String word, String phonetic, int dictType) {
        sWord = word;
        sPhonetic = phonetic;
        iDictType = dictType;
    }

    public String getWord() {
        return sWord;
    }
}

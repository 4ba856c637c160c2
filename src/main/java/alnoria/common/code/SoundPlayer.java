/*
 * Creates one TextToSpeech engine per entry page and shows the sound button once two things have
 * happened: the engine has started, and a word of a known dictionary has been given. onInit and
 * startLoadSound both call prepare because either may come first, and prepare does nothing until
 * both have happened.
 */
package alnoria.common.code;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks the shown word with the device's text-to-speech in its dictionary's language (0: English,
 * 1: Latin). The sound button comes back once that language is ready; where it is missing the button
 * stays hidden.
 */
public class SoundPlayer implements TextToSpeech.OnInitListener {
    private final DetailFragment mDetailFragment;
    /**
     * Posting to the main looper keeps engine creation and the word fields on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextToSpeech mTextToSpeech;
    private boolean mbInitialized = false;
    private String msWord;
    private int miDictType;

    public SoundPlayer(DetailFragment detailFragment) {
        mDetailFragment = detailFragment;
        mHandler.post(() -> {
            // The entry may have been left before this runs.
            if (detailFragment.getContext() != null) {
                mTextToSpeech = new TextToSpeech(detailFragment.getContext().getApplicationContext(), this);
            }
        });
    }

    /** May be called off the main thread. */
    public void startLoadSound(String word, int dictType) {
        mHandler.post(() -> {
            msWord = word;
            miDictType = dictType;
            prepare();
        });
    }

    private void prepare() {
        if (!mbInitialized || msWord == null || (miDictType != 0 && miDictType != 1)) {
            return;
        }
        Locale locale = miDictType == 0 ? Locale.ENGLISH : new Locale("la");
        // setLanguage returns LANG_AVAILABLE or a higher country or variant value when the
        // language can be used, and a negative value when its data is missing or it is
        // unsupported.
        if (mTextToSpeech.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE) {
            mDetailFragment.VisibleSoundButton();
        }
    }

    @Override
    public void onInit(int status) {
        mbInitialized = status == TextToSpeech.SUCCESS;
        prepare();
    }

    public void playSound() {
        if (mbInitialized && msWord != null) {
            // QUEUE_FLUSH drops any speech still playing; the word doubles as the utterance id.
            mTextToSpeech.speak(msWord, TextToSpeech.QUEUE_FLUSH, null, msWord);
        }
    }
}

/*
 * Hosts the tab strip and one container whose DictActivity fragment is replaced each time a type
 * is shown. It owns the shared BisObject, the audio manager and the purchase manager. Lookups
 * asked for from outside, a shared word or a page script, reach the fragment through
 * SharedPreferences and a fresh fragment rather than a direct call. The shown type survives
 * recreation through the saved state bundle.
 */
package alnoria.common.code;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Shows the four types (dictionary Lang1, dictionary Lang2, history, favorites) as tabs above one
 * DictActivity, which is built anew for each type shown and restores its state from preferences.
 */
public class MainActivity extends FragmentActivity {
    private static final int[] TAB_IDS = {R.id.tab_lang1, R.id.tab_lang2, R.id.tab_history, R.id.tab_favorites};

    public BisObject mBisObject;
    public AudioManager audio;
    public boolean bStopbyPopup = false;
    private iapManager mIapManager;
    /**
     * 0 and 1 are the dictionaries, 2 history and 3 favorites; it is also the index into TAB_IDS.
     */
    private int miDictType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: DictActivity and its pages rebuild from their preferences.
        super.onCreate(null);
        setContentView(Const.GetResource(R.layout.main));
        mBisObject = new BisObject(this);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        for (int type = 0; type < TAB_IDS.length; type++) {
            final int tabType = type;
            findViewById(Const.GetResource(TAB_IDS[type])).setOnClickListener(view -> ShowDictType(tabType));
        }
        if (savedInstanceState != null) {
            miDictType = savedInstanceState.getInt("TYPE", 0);
        }
        ShowDictType(miDictType);

        mIapManager = new iapManager(this);
        mIapManager.Init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TYPE", miDictType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A word shared from another app (en.la.alnoria.get_share) is looked up once.
        SharedPreferences sharedPref = getSharedPreferences("MainActivity", MODE_PRIVATE);
        String word = sharedPref.getString("Lookup_word", "");
        if (word.length() > 0) {
            // Clearing the key before the lookup keeps a later resume from repeating it; commit
            // writes it at once.
            sharedPref.edit().putString("Lookup_word", "").commit();
            TranslateToLang1(word);
        }
    }

    @Override
    protected void onDestroy() {
        mIapManager.Destroy();
        // Closes the history database behind both lists.
        mBisObject.mHisHelper.close();
        super.onDestroy();
    }

    public void ShowDictType(int type) {
        miDictType = type;
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The shown tab is disabled, so clicking it again fires no listener and rebuilds
            // nothing.
            findViewById(Const.GetResource(TAB_IDS[i])).setEnabled(i != type);
        }
        DictActivity dictActivity = new DictActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        dictActivity.setArguments(bundle);
        // commitNow attaches the fragment before returning, so callers and tests can reach it at
        // once.
        getSupportFragmentManager().beginTransaction()
                .replace(Const.GetResource(R.id.dict_container), dictActivity).commitNow();
    }

    public void TranslateToLang1(String word) {
        LookUpIn(word, 0, "dt1");
    }

    public void TranslateToLang2(String word) {
        LookUpIn(word, 1, "dt2");
    }

    // DictActivity runs the pending "Search_Text" of its type when it resumes. Page scripts call
    // from another thread, hence the hop to the main thread.
    private void LookUpIn(String word, int type, String typePrefix) {
        runOnUiThread(() -> {
            // The preferences file name joins "DictActivity" with the prefix. commit finishes the
            // write before the new fragment is built to read it.
            getSharedPreferences("DictActivity" + typePrefix, MODE_PRIVATE).edit().putString("Search_Text", word).commit();
            ShowDictType(type);
        });
    }

    public void CloseAdClicked(DetailFragment detailFragment) {
        mIapManager.Start(detailFragment);
    }

    public void iapCloseAdComplete() {
        // Only sets the shared flag; no view is changed here.
        Const.PAID_FOR_AD = true;
    }
}

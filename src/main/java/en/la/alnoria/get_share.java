/*
 * Receives text shared from another app, stores it as the word to look up, then hands control to
 * the splash screen and closes itself. The text is saved only on the activity's first creation,
 * for an ACTION_SEND intent with non-empty text. The handover to the splash screen happens in
 * every case, after a short delay.
 */
package en.la.alnoria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import alnoria.common.code.SplashScreen;

public class get_share extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A non-null saved state means the activity is being recreated, so the shared text is not
        // stored again.
        if (savedInstanceState == null && intent != null) {
            String action = intent.getAction();
            if ( Intent.ACTION_SEND.equals(action) ) {
                String sharedText= intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null && sharedText.length()> 0 ) {
                    // The word is handed over only through this preferences file and key, private to
                    // the app.
                    SharedPreferences sharedPreferences = getSharedPreferences( "MainActivity", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Lookup_word", sharedText);
                    // commit writes synchronously, so the word is stored before the splash screen
                    // is started.
                    editor.commit();
                    Log.d("Look up word saved", sharedText);
                }
            }
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                /* Hand over to the splash screen. */
                Intent intent = new Intent( get_share.this,SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                get_share.this.startActivity(intent);
                get_share.this.finish();
            }
        }, 100);
    }

}

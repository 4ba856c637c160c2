/*
 * Shows the startup layout, then starts MainActivity after SPLASH_TIME_MS on the main looper.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** The startup screen: shown briefly, then MainActivity. */
public class SplashScreen extends Activity {
    private static final int SPLASH_TIME_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Const.GetResource(R.layout.startup));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(SplashScreen.this, MainActivity.class));
            // finish takes the splash off the back stack, so Back does not return to it.
            finish();
        }, SPLASH_TIME_MS);
    }
}

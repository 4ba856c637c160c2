/*
 * Gives the Robolectric tests one way to start the app and find its views. launch runs
 * MainActivity through setup, and the helpers reach into whichever DictActivity the container
 * holds now. The main looper runs only when a helper idles it, so each action is followed by an
 * idle long enough for posted work to finish. waitUntil mixes real sleeps with looper time for
 * work done on other threads.
 */
package alnoria.common.code;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the app does and reaches into the DictActivity it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetPurchases() {
        // The flag is static, so a paid state left by one test would carry into the next.
        Const.PAID_FOR_AD = false;
        BillingClient.setOwnedPurchases(Collections.emptyList());
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(200);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background lookups run on threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds: about two seconds of real sleep and four seconds of looper time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    DictActivity dict() {
        // Looked up on every call, because each tab switch puts a new fragment in the container.
        return (DictActivity) activity.getSupportFragmentManager().findFragmentById(R.id.dict_container);
    }

    void showType(int type) {
        activity.findViewById(TABS[type]).performClick();
        idle(300);
    }

    static final int[] TABS = {R.id.tab_lang1, R.id.tab_lang2, R.id.tab_history, R.id.tab_favorites};

    ListView list() {
        return dict().mListFragment.getView().findViewById(R.id.listview);
    }

    View detailView(int id) {
        return dict().mDetailFragment.getView().findViewById(id);
    }

    String shownEntry() {
        return shadowOf((WebView) detailView(R.id.webviewDetail)).getLastLoadDataWithBaseURL().data;
    }

    View row(int position) {
        // Builds a new row view from the adapter rather than the one on screen, so it shows the
        // adapter's current data.
        return list().getAdapter().getView(position, null, list());
    }

    String rowWord(int position) {
        return ((TextView) row(position).findViewById(R.id.bis_item_word)).getText().toString();
    }

    void tapRow(int position) {
        shadowOf(list()).performItemClick(position);
        idle(300);
    }

    /** The current page of the pager on screen. */
    int page() {
        // Page 0 is the list and page 1 the entry, as the search and tap tests show.
        return ((ViewPager2) dict().getView().findViewById(R.id.container)).getCurrentItem();
    }
}

/*
 * Robolectric tests that reach the dictionary by routes other than the launcher and check what it
 * keeps. Shared text travels from get_share to SplashScreen to MainActivity, each built by hand
 * from the intent the one before recorded. Links are fed to the detail WebView's client. The tests
 * also cover the single-pane pager, the two-pane layout under large-screen qualifiers, the search
 * bar's clear and voice buttons, and each type's state across a type switch, a stop and a
 * recreate. box and searchBar look their views up again on every call, so they keep working after
 * a view is rebuilt.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import en.la.alnoria.get_share;

/** Sharing into the app, links, the panes, the search bar's buttons and each type's kept state. */
public class StartJobsTest extends AppTestBase {
    /**
     * The search box sits in the list fragment's view, so dict().mListFragment must already have a
     * created view when this is called.
     */
    private EditText box() {
        return dict().mListFragment.getView().findViewById(R.id.id_inputtext);
    }

    private View searchBar(int id) {
        return dict().mListFragment.getView().findViewById(id);
    }

    /**
     * Registers one activity for ACTION_RECOGNIZE_SPEECH with Robolectric's package manager. With
     * it, the tests expect the voice icon to be VISIBLE; without it, GONE. The package and class
     * names only have to resolve.
     */
    private static void addSpeechRecognizer() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.voice";
        info.activityInfo.name = "org.example.voice.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
    }

    /**
     * Hands the URL straight to the WebView client, as a tapped link would, and requires true,
     * meaning the app handles the link itself rather than letting the WebView load it.
     */
    private void followLink(String url) {
        WebView webView = (WebView) detailView(R.id.webviewDetail);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        idle(400);
    }

    @Test
    public void sharedWordIsLookedUpOnce() {
        // The shared text is "Dog" while the entry checked is dog, so the lookup is expected not
        // to depend on case.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Dog");
        get_share share = Robolectric.buildActivity(get_share.class, send).setup().get();
        idle(200);
        Intent toSplash = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), toSplash.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, toSplash).setup().get();
        idle(1600);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        activity = controller.get();
        idle(400);
        assertEquals(1, page());
        assertTrue(shownEntry().startsWith("<b>dog</b>"));

        // After going back, a pause and resume must not look the shared word up again: the list
        // page stays current and the kept Lookup_word is now empty.
        dict().OnBackClick();
        controller.pause().resume();
        idle(400);
        assertEquals(0, page());
        assertEquals("", activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("Lookup_word", null));
    }

    @Test
    public void linksSearchInPlaceOrInTheWordsOwnDictionary() {
        launch();
        tapRow(8);
        // %C3%A9 is é in percent-encoded UTF-8, so the link must be decoded before the word café
        // is looked up.
        followLink("entry://caf%C3%A9");
        assertTrue(shownEntry().startsWith("<b>café</b>"));

        showType(1);
        tapRow(0);
        showType(2);
        tapRow(0);
        assertTrue(shownEntry().startsWith("<b>amor</b>"));
        // Followed from type 2's amor entry, lux must open in type 1 on the entry page, so a link
        // goes to the type that holds the word.
        followLink("entry://lux");
        assertEquals(1, dict().mDictType);
        assertEquals(1, page());
        assertTrue(shownEntry().startsWith("<b>lux</b>"));
    }

    @Test
    public void singlePanePagesToTheEntryAndBack() {
        launch();
        assertEquals(0, page());
        tapRow(1);
        assertEquals(1, page());
        detailView(R.id.Back).performClick();
        idle(300);
        assertEquals(0, page());

        // The kept fragment's view is rebuilt (detach and attach): the new pager still pages.
        DictActivity kept = dict();
        // commitNow runs each transaction at once, so the fragment's view is torn down and rebuilt
        // before the next tap.
        activity.getSupportFragmentManager().beginTransaction().detach(kept).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(kept).commitNow();
        idle(300);
        tapRow(4);
        assertEquals(1, page());
        assertTrue(detailView(R.id.webviewDetail).isShown());
        assertTrue(shownEntry().startsWith("<b>dog</b>"));
    }

    /**
     * The sw600dp qualifiers select the two-pane layout, which has no pager and in which the
     * entry's Back button is GONE.
     */
    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp")
    public void twoPaneShowsListAndEntrySideBySide() {
        addSpeechRecognizer();
        launch();
        assertTrue(dict().bTwoPanel);
        assertNull(dict().mViewPager);
        assertEquals(View.VISIBLE, searchBar(R.id.id_voiceicon).getVisibility());
        tapRow(4);
        assertTrue(shownEntry().startsWith("<b>dog</b>"));
        assertTrue(list().isShown());
        assertTrue(detailView(R.id.webviewDetail).isShown());
        assertEquals(View.GONE, detailView(R.id.Back).getVisibility());
    }

    @Test
    public void clearButtonEmptiesTheBoxAndNoRecognizerHidesVoice() {
        launch();
        box().setText("sun");
        searchBar(R.id.id_clearinputtext).performClick();
        assertEquals("", box().getText().toString());
        assertEquals(View.GONE, searchBar(R.id.id_voiceicon).getVisibility());
    }

    @Test
    public void voiceResultFillsTheBoxAndLooksItUp() throws Exception {
        addSpeechRecognizer();
        launch();
        View voice = searchBar(R.id.id_voiceicon);
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());

        // A failed recognition with no result data must leave the box empty.
        shadowOf(activity).receiveResult(started, RecognizerIntent.RESULT_AUDIO_ERROR, null);
        idle(300);
        assertEquals("", box().getText().toString());

        voice.performClick();
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Of the two candidates, the first one, sun, must fill the box, and the list must come to
        // select row 11.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("sun", "son")));
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        idle(300);
        assertEquals("sun", box().getText().toString());
        waitUntil(() -> list().getSelectedItemPosition() == 11);
    }

    @Test
    public void eachTypeKeepsPageListSearchAndEntry() throws Exception {
        launch();
        box().setText("st");
        // The prefix st selects row 10, and a firstVisible above 0 shows the list has scrolled, so
        // keeping the position is really tested.
        waitUntil(() -> list().getSelectedItemPosition() == 10);
        idle(100);
        int firstVisible = list().getFirstVisiblePosition();
        assertTrue(firstVisible > 0);
        tapRow(10);

        showType(1);
        showType(0);
        assertKept(firstVisible);
        controller.pause().stop().resume();
        idle(300);
        assertKept(firstVisible);
        controller.recreate();
        // recreate builds a new activity, so the field must be read again, or the helpers would go
        // on using the destroyed one.
        activity = controller.get();
        idle(400);
        assertKept(firstVisible);
    }

    // The list and the entry are checked on their own pages; the entry's page is left current.
    private void assertKept(int firstVisible) {
        assertEquals(1, page());
        assertTrue(shownEntry().startsWith("<b>star</b>"));
        // The pager is used directly, so this check fits only the single-pane layout, where
        // mViewPager is not null.
        dict().mViewPager.setCurrentItem(0, false);
        idle(300);
        assertEquals("star", box().getText().toString());
        assertEquals(firstVisible, list().getSelectedItemPosition());
        dict().mViewPager.setCurrentItem(1, false);
        idle(300);
    }
}

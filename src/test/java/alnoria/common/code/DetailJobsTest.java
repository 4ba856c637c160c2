/*
 * Tests the entry page through the views and fakes Robolectric provides, after opening rows by
 * position in the first dictionary. Each test checks one behaviour end to end: what the page's
 * script bridge may call and where it leads, the favorite toggle, the share intent, the sound
 * button, the banner and the close-ad purchase. verifyPurchase is tested on its own, with a key
 * pair made at run time.
 */
package alnoria.common.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;

/** The entry page: selection bridge, favorite, share, sound, banner and the close-ad purchase. */
public class DetailJobsTest extends AppTestBase {
    private int favoriteIcon() {
        // The favorite state is read from the drawable resource the button's background was
        // created from.
        return shadowOf(detailView(R.id.ButtonFavorite).getBackground()).getCreatedFromResId();
    }

    @Test
    public void selectionGoesToADictionaryAndEmptySelectionUsesTheClipboard() throws Exception {
        launch();
        // Row 4 of the first dictionary is dog, as the favorite test below confirms.
        tapRow(4);
        WebView webView = (WebView) detailView(R.id.webviewDetail);
        // Menu item 2 asks the page to send its current selection to the second dictionary through
        // the cpjs bridge.
        dict().mDetailFragment.onContextItemSelected(new RoboMenuItem(2));
        assertEquals("cpjs.TranslateToLang2(window.getSelection().toString())", shadowOf(webView).getLastEvaluatedJavascript());

        DetailFragment.IJavascriptHandler cpjs = (DetailFragment.IJavascriptHandler) shadowOf(webView).getJavascriptInterface("cpjs");
        // The page reaches only the bridge methods that carry the annotation.
        for (String method : new String[] {"TranslateToLang1", "TranslateToLang2"}) {
            assertNotNull(cpjs.getClass().getMethod(method, String.class).getAnnotation(JavascriptInterface.class));
        }
        // A non-empty word switches to the first dictionary and shows its entry.
        cpjs.TranslateToLang1("cat");
        idle(300);
        assertTrue(shownEntry().startsWith("<b>cat</b>"));

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "canis"));
        // An empty selection falls back to the clipboard text, here canis, which is looked up in
        // the second dictionary.
        cpjs.TranslateToLang2("");
        idle(400);
        assertEquals(1, dict().mDictType);
        assertTrue(shownEntry().startsWith("<b>canis</b>"));
    }

    @Test
    public void favoriteButtonTogglesTheStoredStateAndIcon() {
        BisObject bis = launch().mBisObject;
        tapRow(4);
        assertEquals(R.drawable.ic_action_not_important, favoriteIcon());
        detailView(R.id.ButtonFavorite).performClick();
        idle(200);
        assertEquals(R.drawable.ic_action_important, favoriteIcon());
        assertTrue(bis.isFavorite("dog", 0));
        detailView(R.id.ButtonFavorite).performClick();
        idle(200);
        assertFalse(bis.isFavorite("dog", 0));
        // A third press leaves dog a favorite, so the favorites list holds it for the checks that
        // follow.
        detailView(R.id.ButtonFavorite).performClick();
        idle(200);

        showType(3);
        assertEquals("dog", rowWord(0));
        tapRow(0);
        // An entry opened from the favorites list shows no favorite button.
        assertEquals(View.GONE, detailView(R.id.ButtonFavorite).getVisibility());
    }

    @Test
    public void shareSendsTheEntryAsPlainTextWithLineBreaks() {
        launch();
        tapRow(0);
        detailView(R.id.ButtonShare).performClick();
        // Share goes through a chooser that wraps a plain-text send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The entry HTML arrives as text, with its line breaks kept as newlines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("apple\nnoun. The round fruit of a tree, with red or green skin.\nLatin: malum."));
    }

    @Test
    public void soundButtonShowsOnceTheLanguageIsReadyAndCountsPlays() throws Exception {
        launch();
        // Row 12, water, is the last word of the first dictionary.
        tapRow(12);
        View sound = detailView(R.id.PlaySound);
        assertEquals(View.GONE, sound.getVisibility());
        // The engine is created by a post, so the test waits for it before driving onInit by hand.
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        waitUntil(() -> sound.getVisibility() == View.VISIBLE);
        sound.performClick();
        assertEquals("water", shadowOf(tts).getLastSpokenText());
        // One click speaks the word and raises the listen count to 1.
        assertEquals(1, activity.mBisObject.miListenCount);

        showType(1);
        tapRow(0);
        // The new fragment builds its own engine. Latin was never made available, so after a
        // successful init the button stays hidden.
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != tts);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(300);
        assertEquals(View.GONE, detailView(R.id.PlaySound).getVisibility());
    }

    @Test
    public void bannerLoadsOnceWithinTheIntervalAndHidesWhenPaid() {
        launch();
        tapRow(0);
        FrameLayout ads = (FrameLayout) detailView(R.id.ad_view_container);
        assertEquals(1, ads.getChildCount());
        View banner = ads.getChildAt(0);
        assertTrue(banner instanceof AdView);
        // Going back and opening another row must reuse the banner already loaded.
        dict().OnBackClick();
        tapRow(1);
        assertSame(banner, ads.getChildAt(0));

        activity.iapCloseAdComplete();
        dict().mDetailFragment.UpdateAfterCloseAd();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(View.GONE, detailView(R.id.close_ad_button).getVisibility());
    }

    @Test
    public void closeAdPurchaseEndsUnpaidAndAnUnverifiedPurchaseGrantsNothing() throws Exception {
        // An owned, acknowledged purchase whose signature does not verify: launch must leave the
        // app unpaid.
        BillingClient.setOwnedPurchases(Collections.singletonList(new Purchase(
                "{\"productId\":\"close.ad\",\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":true}", "c2lnbmF0dXJl")));
        launch();
        assertFalse(Const.PAID_FOR_AD);
        BillingClient.setOwnedPurchases(Collections.emptyList());
        tapRow(0);
        // With no owned purchases, the close-ad flow ends without granting anything, and the
        // banner stays.
        detailView(R.id.close_ad_button).performClick();
        assertFalse(Const.PAID_FOR_AD);
        assertEquals(View.VISIBLE, detailView(R.id.ad_view_container).getVisibility());
    }

    @Test
    public void verifyPurchaseChecksTheSignature() throws Exception {
        // A fresh key pair is made here. The purchase JSON is signed with SHA1withRSA, and the
        // public key is passed Base64-encoded in its X.509 form.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String data = "{\"productId\":\"close.ad\",\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        // Accepted only for the exact data signed; changed data or an empty signature fail.
        assertTrue(iapManager.verifyPurchase(key, data, signature));
        assertFalse(iapManager.verifyPurchase(key, data.replace("t1", "t2"), signature));
        assertFalse(iapManager.verifyPurchase(key, data, ""));
    }
}

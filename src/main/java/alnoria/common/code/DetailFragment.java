/*
 * Shows one dictionary entry as HTML in a WebView, with sound, favorite, share and back controls
 * and an optional banner ad. The parent DictActivity calls SetupDetailFragment, which wires the
 * controls through SettingControl, and later calls ShowDetail, which renders the entry, hides the
 * sound button, starts sound loading off the UI thread, refreshes the favorite icon and may load a
 * new banner. Links in the entry and the two context-menu items send a word back to the parent's
 * SearchText or to MainActivity's translate methods. The shown entry is saved to SharedPreferences
 * named by the parent's type prefix, either on pause or when ShowDetail runs before the view
 * exists. onResume restores it while m_bDataChanged is false.
 */
package alnoria.common.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class DetailFragment extends Fragment {
    private static final String TAG = "Detail Fragment";

    /**
     * Carries text from the JavaScript bridge thread to the Runnable posted to the UI thread.
     */
    private String msSelection;

    /**
     * Chooses where a clicked link goes in non-dictionary tabs: 0 calls TranslateToLang1, 1 calls
     * TranslateToLang2, and any other value ignores the link.
     */
    public int miCurrentWordType;
    public boolean bIsFavorite;
    public String msCurrentWord;
    public String msDetail;

    public DictActivity mDictActivity;
    public BisObject mBisObject;
    public View RootView;
    public SoundPlayer mSoundPlayer;
    /**
     * Set when ShowDetail renders into a live view and cleared after each save, so onResume
     * reloads the saved entry only when nothing newer has been shown since.
     */
    public boolean m_bDataChanged;
    private ClipboardManager clipboard;

    private FrameLayout adContainerView;
    private AdView adView;

    /**
     * Keeps MobileAds.initialize to one call per fragment instance, although the consent callback
     * fires on every banner load.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);

    /**
     * Wall-clock millis of the last banner load; 0 lets the first load pass the throttle.
     */
    private long m_lastBannerRefresh = 0;
    /**
     * Set in onCreateView; until then ShowDetail only saves the entry to preferences.
     */
    private boolean m_bWindowCreated = false;

    /**
     * Runs from SetupDetailFragment and again from onResume, so every listener is reattached each
     * time. It does nothing until the parent is set and a view exists.
     */
    public void SettingControl() {
        if (null == mDictActivity) {
            return;
        }
        if (getView() == null) {
            return;
        }

        // Read by the JavaScript bridge when the page passes an empty selection.
        clipboard = (ClipboardManager) mDictActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        WebView webView = getView().findViewById(Const.GetResource(R.id.webviewDetail));
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // Needed for the cpjs bridge and for the evaluateJavascript call made by the context
            // menu.
            webSettings.setJavaScriptEnabled(true);

            // Makes a long press on the page open the menu built in onCreateContextMenu.
            registerForContextMenu(webView);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    String word = "";
                    if (url.startsWith("entry://")) {
                        word = url.substring(8);
                    }
                    if (url.startsWith("bword://")) {
                        word = url.substring(8);
                    }
                    // If decoding fails on a bad escape, word keeps the undecoded text and is
                    // still used.
                    try {
                        word = URLDecoder.decode(word, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }

                    if (word.length() > 0) {
                        // Dictionary tabs 0 and 1 search within the parent. Other tabs hand the
                        // word to MainActivity according to the entry's word type.
                        if (mDictActivity.mDictType == 0 || mDictActivity.mDictType == 1) {
                            mDictActivity.SearchText(word);
                        } else {
                            MainActivity activity = (MainActivity) mDictActivity.getActivity();
                            if (activity != null) {
                                if (miCurrentWordType == 0) {
                                    activity.TranslateToLang1(word);
                                } else {
                                    if (miCurrentWordType == 1) {
                                        activity.TranslateToLang2(word);
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            });

            // Page script reaches IJavascriptHandler as "cpjs". Its methods are called on a
            // WebView thread, not the UI thread.
            webView.addJavascriptInterface(new IJavascriptHandler((MainActivity) mDictActivity.getActivity()), "cpjs");
        }

        Log.d(TAG, "Google Mobile Ads SDK Version: " + MobileAds.getVersion());

        adContainerView = getView().findViewById(Const.GetResource(R.id.ad_view_container));
        if (adContainerView == null) {
            Log.d(TAG, "Not found ad Container ");
        }
        googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(
                        mDictActivity.getActivity().getApplicationContext());

        Button button = getView().findViewById(Const.GetResource(R.id.close_ad_button));
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CloseAdPressed(view);
                    }
                });

        // Hides the ad area at once when ads are off or paid for.
        UpdateAfterCloseAd();

        Button btnSound = getView().findViewById(Const.GetResource(R.id.PlaySound));
        if (btnSound != null) {
            btnSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSoundClick(view);
                }
            });
        }
        ImageButton back = getView().findViewById(Const.GetResource(R.id.Back));
        ImageButton favorite = getView().findViewById(Const.GetResource(R.id.ButtonFavorite));
        ImageButton share = getView().findViewById(Const.GetResource(R.id.ButtonShare));

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFavoriteClick(view);
            }
        });

        // The favorite toggle is hidden in the favorites tab.
        if (mDictActivity.mDictType == HistoryHelper.FAVORITES) {
            favorite.setVisibility(View.GONE);
        }

        // Back appears only in single-pane mode, where it moves the pager to the list page.
        if (mDictActivity != null && !mDictActivity.bTwoPanel) {
            if (back != null) {
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDictActivity.OnBackClick();
                    }
                });
            }
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareContent();
            }
        });
    }

    /**
     * Must run before ShowDetail or the click handlers, because mDictActivity and mBisObject are
     * null until then.
     */
    public void SetupDetailFragment(DictActivity dictActivity) {
        mDictActivity = dictActivity;
        mBisObject = mDictActivity.mBisObject;
        SettingControl();
    }

    /**
     * Loads at most one new banner per 180 seconds. m_lastBannerRefresh starts at 0, so the first
     * call always loads. Integer division means 180999 ms counts as 180 s and is still skipped.
     */
    private void loadBanner() {
        if (adContainerView != null) {
            long currentTime = new Date().getTime();
            long diffSecond = (currentTime - m_lastBannerRefresh) / 1000;
            if (diffSecond <= 180) {
                return;
            }

            // The stamp is set before the request, so the next load waits 180 s even if this
            // request fails.
            m_lastBannerRefresh = currentTime;

            // Create the banner view and set properties. The one it replaces is released.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(mDictActivity.getActivity());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(getAdSize());

            // Replace ad container with new banner view.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);

            // Consent gathering is asynchronous; loadAd below does not wait for this callback, which
            // starts the SDK.
            googleMobileAdsConsentManager.gatherConsent(
                    mDictActivity.getActivity(),
                    consentError -> {
                        if (consentError != null) {
                            // Consent not obtained in current session.
                            Log.w(
                                    TAG,
                                    String.format(
                                            "%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                        }
                        initializeMobileAdsSdk();
                    });

            Log.d("Ad banner", "Start send banner request");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(mDictActivity.getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    /**
     * Converts the container width from pixels to dp for an adaptive banner. For example, a 1080
     * px width at density 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mDictActivity.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                mDictActivity.getActivity(), adWidth);
    }

    /**
     * Marks the window as created so later ShowDetail calls render directly, and resets the
     * favorite flag until RefreshFavoriteStatus reads the store.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RootView = inflater.inflate(Const.GetResource(R.layout.fragment_detail), container, false);
        bIsFavorite = false;
        m_bWindowCreated = true;
        return RootView;
    }

    /**
     * super.getView() stays null until the framework records the inflated view. Falling back to
     * RootView lets setup code find views in that gap, though both are null before onCreateView.
     */
    public View getView() {
        View view = super.getView();
        if (view == null) {
            view = RootView;
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves only once an entry has been shown. The file name includes the parent's type
        // prefix, so each tab keeps its own entry.
        if (mDictActivity != null && msDetail != null) {
            SharedPreferences sharedPref = mDictActivity.getActivity().getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("Detail", msDetail);
            editor.putString("Word", msCurrentWord);
            editor.putInt("WordType", miCurrentWordType);
            editor.apply();

            m_bDataChanged = false;
        }
    }

    @Override
    public void onResume() {
        Log.d("Resume checking", "DetailFragment Start");
        super.onResume();
        Log.d("Resume checking", "DetailFragment End");

        // Reattaches listeners that SetupDetailFragment could not attach if it ran before the view
        // existed.
        SettingControl();

        if (!m_bDataChanged && mDictActivity != null) {
            SharedPreferences sharedPref = mDictActivity.getActivity().getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);
            String stDetail = sharedPref.getString("Detail", "");
            String stWord = sharedPref.getString("Word", "");
            int iOfType = sharedPref.getInt("WordType", -1);
            // An empty stored detail means no entry was ever saved, so nothing is shown.
            if (stDetail.length() > 0) {
                ShowDetail(stDetail, stWord, iOfType);
            }
        }
    }

    protected void ShareContent() {
        if (msDetail != null && !msDetail.isEmpty()) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, msCurrentWord + ":");
            // fromHtml would drop <br> and <hr> as line breaks, so they become markers first and
            // then newlines. For example, "a<br>b" is shared as "a\nb".
            String shareBody = Html.fromHtml(msDetail.replace("<br>", "@br@").replace("<hr>", "@hr@")).toString().replace("@br@", "\n").replace("@hr@", "\n");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            ((MainActivity) mDictActivity.getActivity()).bStopbyPopup = true;
            startActivity(Intent.createChooser(sharingIntent, mDictActivity.getResources().getString(Const.GetResource(R.string.Share_Title))));
        }
    }

    public void onFavoriteClick(View view) {
        // The icon flips at once. The store is updated 100 ms later on the UI thread, and then the
        // parent refreshes the list icons.
        bIsFavorite = !bIsFavorite;
        ImageButton button = getView().findViewById(Const.GetResource(R.id.ButtonFavorite));
        if (!bIsFavorite) {
            button.setBackgroundResource(Const.GetResource(R.drawable.ic_action_not_important));
        } else {
            button.setBackgroundResource(Const.GetResource(R.drawable.ic_action_important));
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SetFavoriteInfo();
                mDictActivity.RefreshFavoriteStatus();
            }
        }, 100);
    }

    public void onSoundClick(View view) {
        // mSoundPlayer exists only after ShowDetail has created it. Each play raises the listen
        // count.
        mSoundPlayer.playSound();
        mBisObject.UpListenCount();
    }

    public void SetFavoriteInfo() {
        // Keys the favorite by mBisObject.mCurrentWord and its dict type, not by msCurrentWord.
        if (mBisObject == null || mBisObject.mCurrentWord == null) {
            return;
        }
        if (!bIsFavorite) {
            mBisObject.mHisHelper.RemoveFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
        } else {
            mBisObject.mHisHelper.AddFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType);
        }
    }

    /**
     * Reads the favorite store and sets both the icon and bIsFavorite to match it.
     */
    public void RefreshFavoriteStatus() {
        if (mBisObject == null || mBisObject.mCurrentWord == null) {
            return;
        }

        ImageButton button = getView().findViewById(Const.GetResource(R.id.ButtonFavorite));
        if (!mBisObject.isFavorite(mBisObject.mCurrentWord.getWord(), mBisObject.mCurrentWord.iDictType)) {
            button.setBackgroundResource(Const.GetResource(R.drawable.ic_action_not_important));
            bIsFavorite = false;
        } else {
            button.setBackgroundResource(Const.GetResource(R.drawable.ic_action_important));
            bIsFavorite = true;
        }
    }

    /**
     * Called by the parent with the entry HTML, its word and word type. The fields are set first
     * so that onPause can save them on either path.
     */
    public void ShowDetail(String detail, String word, int iOfType) {
        msDetail = detail;
        msCurrentWord = word;
        miCurrentWordType = iOfType;

        if (m_bWindowCreated) {
            InputMethodManager imm = (InputMethodManager) mDictActivity.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Closes the keyboard, for example after a search was typed in the list page.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

            WebView webView = getView().findViewById(Const.GetResource(R.id.webviewDetail));
            if (webView != null) {
                // Loads with a null base URL. Links are handled by the WebViewClient set in
                // SettingControl.
                webView.loadDataWithBaseURL(null, msDetail, "text/html", "UTF-8", null);
                // Scrolls to the top so a new entry does not open at the previous scroll offset.
                webView.scrollTo(0, 0);
            }

            m_bDataChanged = true;

            // Hide sound button and start loading
            Button btnSound = getView().findViewById(Const.GetResource(R.id.PlaySound));
            if (btnSound != null) {
                // Stays hidden until VisibleSoundButton shows it again.
                btnSound.setVisibility(View.GONE);
            }

            // After 100 ms, sound loading runs on a new thread so the UI does not block, while the
            // favorite refresh stays on the UI thread. The thread reads msCurrentWord and
            // miCurrentWordType when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            if (mSoundPlayer == null) {
                                mSoundPlayer = new SoundPlayer(DetailFragment.this);
                            }

                            if (mSoundPlayer != null) {
                                mSoundPlayer.startLoadSound(msCurrentWord, miCurrentWordType);
                            }
                        }
                    };

                    thread.start();

                    RefreshFavoriteStatus();
                }
            }, 100);

            // Loads a banner only if the ad flags allow it and the 180 s throttle has passed.
            ChangeAd();
        } else {
            // With no view yet, the entry is stored with m_bDataChanged false, so onResume renders
            // it.
            SharedPreferences sharedPref = mDictActivity.getActivity().getSharedPreferences("DetailFrag" + mDictActivity.getTypePrefix(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("Detail", msDetail);
            editor.putString("Word", msCurrentWord);
            editor.putInt("WordType", iOfType);
            editor.apply();

            m_bDataChanged = false;
        }
    }

    /**
     * Menu item ids checked in onContextItemSelected.
     */
    private static final int MENU_TO_LANG1 = 1;
    private static final int MENU_TO_LANG2 = 2;

    /** The WebView's context menu (registered in SettingControl) sends the selection to cpjs. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, MENU_TO_LANG1, 0, Const.GetResource(R.string.to_Lang1));
        menu.add(0, MENU_TO_LANG2, 0, Const.GetResource(R.string.to_Lang2));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items other than the two translate entries go to the default handling.
        if (item.getItemId() != MENU_TO_LANG1 && item.getItemId() != MENU_TO_LANG2) {
            return super.onContextItemSelected(item);
        }
        String method = item.getItemId() == MENU_TO_LANG1 ? "TranslateToLang1" : "TranslateToLang2";
        WebView webView = getView().findViewById(Const.GetResource(R.id.webviewDetail));
        // Page script reads the current selection and passes it to the matching cpjs method. The
        // null callback ignores the script's result.
        webView.evaluateJavascript("cpjs." + method + "(window.getSelection().toString())", null);
        return true;
    }

    public void VisibleSoundButton() {
        Button btnSound = getView().findViewById(Const.GetResource(R.id.PlaySound));
        if (btnSound != null) {
            btnSound.setVisibility(View.VISIBLE);
        }
    }

    public void UpdateAfterCloseAd() {
        Button button = getView().findViewById(Const.GetResource(R.id.close_ad_button));
        // Hides the ad area when ads are off or paid for. Without a container, the close button
        // stays as it is.
        if (!Const.SHOW_AD || Const.PAID_FOR_AD) {
            if (adContainerView != null) {
                adContainerView.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
            }
        }
    }

    public void ChangeAd() {
        // Banners load only when ads are shown, not paid for, and JUST_DB is off.
        if (Const.SHOW_AD && !Const.PAID_FOR_AD && !Const.JUST_DB) {
            loadBanner();
        }
    }

    public void CloseAdPressed(View view) {
        Log.e("Activity", "Pressed on Close Ad button");
        // The close action is handled by MainActivity, which is given this fragment.
        MainActivity activity = (MainActivity) mDictActivity.getActivity();
        activity.CloseAdClicked(this);
    }

    /**
     * Bridge methods called from page script. An empty selection falls back to the clipboard text,
     * and with no text at all the call returns.
     */
    final class IJavascriptHandler {
        MainActivity mMainActivity;

        IJavascriptHandler(MainActivity mainActivity) {
            mMainActivity = mainActivity;
        }

        @JavascriptInterface
        public void TranslateToLang1(String selectedText) {
            String text = selectedText;
            if (text == null || text.length() == 0) {
                CharSequence clip = clipboard.getText();
                text = clip == null ? null : clip.toString();
            }

            Log.d("selection data", String.valueOf(text));
            if (text == null || text.isEmpty()) {
                return;
            }

            // In dictionary type 0 the text is searched in this tab on the UI thread. Other tabs
            // pass it to MainActivity.
            if (mDictActivity.mDictType == 0) {
                msSelection = text;
                mDictActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDictActivity.SearchText(msSelection);
                    }
                });
            } else {
                if (mMainActivity != null) {
                    mMainActivity.TranslateToLang1(text);
                }
            }
        }

        @JavascriptInterface
        public void TranslateToLang2(String selectedText) {
            String text = selectedText;
            if (text == null || text.length() == 0) {
                CharSequence clip = clipboard.getText();
                text = clip == null ? null : clip.toString();
            }
            Log.d("selection data", String.valueOf(text));
            if (text == null || text.length() <= 0) {
                return;
            }

            // Mirrors TranslateToLang1, but searches locally only in dictionary type 1.
            if (mDictActivity.mDictType == 1) {
                msSelection = text;
                mDictActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDictActivity.SearchText(msSelection);
                    }
                });
            } else {
                if (mMainActivity != null) {
                    mMainActivity.TranslateToLang2(text);
                }
            }
        }
    }
}

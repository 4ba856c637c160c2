/* Stand-in for the Google Mobile Ads SDK (not served here): fetches and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain empty view in the banner's place. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Nothing is requested or shown here; the SDK's loadAd fetches a banner into the view.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}

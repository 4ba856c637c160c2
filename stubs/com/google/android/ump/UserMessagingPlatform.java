/* Stand-in for the User Messaging Platform consent SDK (not served here): no consent form is required. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /** No form is required, so none is shown and the listener hears no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Called before the method returns here, while the library calls it only after loading and
        // after any shown form is dismissed.
        listener.onConsentFormDismissed(null);
    }
}

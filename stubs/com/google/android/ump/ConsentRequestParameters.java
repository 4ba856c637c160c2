/* Stand-in for the User Messaging Platform consent SDK (not served here): no consent form is required. */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        /**
         * This Builder offers no settings, while the library's has setters such as
         * setTagForUnderAgeOfConsent.
         */
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

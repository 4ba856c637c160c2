/* Stand-in for the Google Mobile Ads SDK (not served here): fetches and shows no ads. */
package com.google.android.gms.ads.initialization;

/**
 * Has no members here; the SDK's InitializationStatus offers getAdapterStatusMap.
 */
public final class InitializationStatus {
}

// Stand-in for the Google Mobile Ads ad listener (AdListener): hears how an ad request ended.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad has loaded. */
    public void onAdLoaded() {
    }

    /** The request ended without an ad; 3 means no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }
}

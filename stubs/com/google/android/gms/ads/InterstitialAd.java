// Stand-in for the Google Mobile Ads interstitial (InterstitialAd): it never has an ad, every request ends with "no ad".
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.internal.AdLogger;

public final class InterstitialAd {
    /** Error code of a request that found no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    /** The ad manager made by the first request; null before it. */
    public Manager manager;
    private final String adUnitId;
    private AdListener listener;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Requests an interstitial; no ad comes, so the listener hears "no fill". */
    public void loadAd() {
        checkAdUnitId("loadAd");
        if (manager == null) {
            manager = new Manager();
        }
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    /** Whether an interstitial has loaded: never, as no request gets one. */
    public boolean isLoaded() {
        return false;
    }

    /** Checks that the interstitial has an ad unit before the named call runs. */
    public void checkAdUnitId(String method) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before " + method
                    + " is called.");
        }
    }

    public static final class Manager {
        /** Shows the loaded interstitial; there never is one, so it only reports that. */
        public void showInterstitial() throws RemoteException {
            AdLogger.warn("The interstitial has not loaded.", null);
        }
    }
}

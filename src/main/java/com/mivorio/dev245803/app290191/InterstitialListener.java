/*
 * Receives load results for an AdMobInterstitial: both success and failure first tell the owner
 * through onLoadFinished, and a successful load then shows the owner's interstitial at once,
 * without waiting for a separate show request.
 */
package com.mivorio.dev245803.app290191;

import android.os.RemoteException;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.AdLogger;

final class InterstitialListener extends AdListener {
    final AdMobInterstitial owner;

    InterstitialListener(AdMobInterstitial owner) {
        this.owner = owner;
    }

    // Shows the interstitial if it has loaded.
    @Override
    public void onAdLoaded() {
        owner.onLoadFinished();
        // Shows only when an interstitial object exists and its isLoaded() check returns true.
        if (owner.interstitial != null && owner.interstitial.isLoaded()) {
            InterstitialAd interstitial = owner.interstitial;
            // A RemoteException from either the check or the show call is logged as a warning and
            // not rethrown.
            try {
                interstitial.checkAdUnitId("show");
                interstitial.manager.showInterstitial();
            } catch (RemoteException e) {
                AdLogger.warn("Failed to show interstitial.", e);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(int error) {
        // On failure the load only ends; nothing is shown or retried here.
        owner.onLoadFinished();
    }
}

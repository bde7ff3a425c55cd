package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.AdLogger;

/**
 * The AdMob interstitial. InterstitialListener shows it when it loads and ends the load either way.
 */
final class AdMobInterstitial extends AdUnit {
    private final String adUnitId;
    InterstitialAd interstitial;
    /**
     * True from a request until its listener reports the end of the load.
     */
    boolean loading;

    AdMobInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    void loadAd() {
        if (loading) {
            return;
        }
        loading = true;
        interstitial = new InterstitialAd(adUnitId);
        interstitial.setAdListener(new InterstitialListener(this));
        interstitial.loadAd();
    }

    void onLoadFinished() {
        loading = false;
    }

    @Override
    protected boolean canShow(Activity activity) {
        return !activity.isFinishing();
    }

    @Override
    protected void show() {
        try {
            interstitial.checkAdUnitId("show");
            interstitial.manager.showInterstitial();
        } catch (RemoteException e) {
            AdLogger.warn("Failed to show interstitial.", e);
        }
    }

    @Override
    protected boolean isLoaded() {
        return interstitial != null && interstitial.isLoaded();
    }
}

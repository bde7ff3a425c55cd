package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.ads.e;
import com.google.android.gms.internal.ep;

/**
 * The AdMob interstitial. InterstitialListener shows it when it loads and ends the load either way.
 */
final class AdMobInterstitial extends AdUnit {
    private final String adUnitId;
    e interstitial;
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
        interstitial = new e(adUnitId);
        interstitial.setAdListener(new InterstitialListener(this));
        interstitial.loadAd();
    }

    void onLoadFinished() {
        loading = false;
    }

    @Override
    protected boolean canShow(Activity a) {
        return !a.isFinishing();
    }

    @Override
    protected void show() {
        try {
            interstitial.a("show");
            interstitial.d.f();
        } catch (RemoteException e) {
            ep.a("Failed to show interstitial.", e);
        }
    }

    @Override
    protected boolean isLoaded() {
        return interstitial != null && interstitial.a();
    }
}

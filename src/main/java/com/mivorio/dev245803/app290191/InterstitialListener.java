package com.mivorio.dev245803.app290191;

import android.os.RemoteException;

import com.google.android.gms.ads.a_2;

final class InterstitialListener extends a_2 {
    final AdMobInterstitial owner;

    InterstitialListener(AdMobInterstitial owner) {
        this.owner = owner;
    }

    // Shows the interstitial if it has loaded.
    @Override
    public void a() {
        owner.onLoadFinished();
        // Shows only when an interstitial object exists and its a() check returns true.
        if (owner.interstitial != null && owner.interstitial.a()) {
            com.google.android.gms.ads.e interstitial = owner.interstitial;
            try {
                interstitial.a("show");
                interstitial.d.f();
            } catch (RemoteException e) {
                // A RemoteException from the show call is logged and swallowed, so a failed show
                // does not reach the caller.
                com.google.android.gms.internal.ep.a("Failed to show interstitial.", e);
            }
        }
    }

    @Override
    public void a(int error) {
        // A failed load ends the load the same way as a success, with the error code ignored.
        owner.onLoadFinished();
    }
}

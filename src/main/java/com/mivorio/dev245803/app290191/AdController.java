package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Facade class for controlling ads in this application. Forwards activity lifecycle calls to the
 * ad managers and shows ads through the current ad network.
 */
public final class AdController {
    /**
     * All state is static, so every activity in the process shares one chain, selector and
     * tracker.
     */
    private static AdFallbackManager networkChain = new AdFallbackManager();
    private static FallbackManager fallbackManager = new FallbackManager();
    private static AdSelector adSelector = new AdSelector();
    private static LifecycleTracker lifecycleTracker = new LifecycleTracker();

    static boolean isEnabled() {
        return true;
    }

    static void startSession() {
        adSelector.onPause();
        lifecycleTracker.onSessionStart();
    }

    static void stopSession() {
        adSelector.pauseSecondary();
        lifecycleTracker.onSessionStop();
    }

    /**
     * Forwards the activity callback to the fallback networks, the network chain, the ad selector
     * and the lifecycle tracker.
     */
    static void onActivityCreated(Activity activity) {
        fallbackManager.onActivityCreated(activity);

        // The screens call this from onPause, so the chain is paused here.
        networkChain.notifyPause(activity);

        adSelector.onResume();
        lifecycleTracker.onActivityCreated();
    }

    static void resetNetworks() {
        fallbackManager.checkNetworks();
        networkChain.touchAdapters();
    }

    static void onActivityResumed(Activity activity) {
        fallbackManager.onActivityResumed(activity);
        networkChain.notifyResume(activity);
        adSelector.onStart();
        lifecycleTracker.onActivityResumed();
    }

    public static void loadAds() {
        AdUnit interstitial = adSelector.pickInterstitial();
        if (interstitial != null) {
            interstitial.loadAd();
        }
    }

    static void onActivityPaused(Activity activity) {
        fallbackManager.onActivityPaused(activity);
        // A paused activity is forwarded to the chain as notifyDestroy.
        networkChain.notifyDestroy(activity);
        adSelector.onStop();
        lifecycleTracker.onActivityPaused();
    }

    static void onBackPressed(Activity activity) {
        adSelector.destroySecondary();
        lifecycleTracker.onBackPressed();
    }

    /**
     * Asks the current ad network whether it can show in the given activity; false if there is no
     * current network.
     */
    public static boolean showInterstitial(Activity activity) {
        // A network is picked at random on every call, so two calls in a row may ask different
        // networks.
        AdNetwork network = currentNetwork();
        if (network != null) {
            return network.canShow(activity);
        }
        return false;
    }


    public static boolean isBannerReady(Activity activity) {
        AdUnit interstitial = adSelector.pickInterstitial();
        return interstitial != null && interstitial.isReady(activity);
    }

    public static boolean showBannerAd(Activity activity, ViewGroup container) {
        // Clears any AdMob disable flag left by an earlier call to showBannerAdWithOptions.
        AdFallbackManager.setAdMobDisabled(false);
        return showBannerAdWithOptions(activity, container, AdContainer.NONE, false);
    }

    /**
     * Shows an ad from the current ad network in the given container.
     *
     * return false if there is no current network or it did not show.
     */
    public static boolean showBannerAdWithOptions(
            Activity activity, ViewGroup container, AdContainer adMobContainer, boolean disableAdMob) {
        // The flag is static and stays set for later shows until it is changed again.
        AdFallbackManager.setAdMobDisabled(disableAdMob);

        AdNetwork network = currentNetwork();
        if (network != null) {
            return network.showIn(activity, container, adMobContainer);
        }
        return false;
    }

    private static AdNetwork currentNetwork() {
        return networkChain.chooseRandomAdapter();
    }
}

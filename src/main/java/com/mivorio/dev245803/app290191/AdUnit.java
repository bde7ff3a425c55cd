package com.mivorio.dev245803.app290191;

import android.app.Activity;

/**
 * Base of the interstitial ad units.
 */
public abstract class AdUnit {
    /**
     * Set when AdSelector hands the unit out.
     */
    boolean tried;

    /**
     * Starts loading the ad; a unit with nothing to load does nothing.
     */
    void loadAd() {
    }

    /**
     * True when the ad has loaded and can show in the activity.
     */
    boolean isReady(Activity activity) {
        return isLoaded() && canShow(activity);
    }

    protected abstract boolean canShow(Activity activity);

    protected abstract void show();

    protected abstract boolean isLoaded();
}

package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the banner ad networks. The manager that picks a network becomes its fallbackOwner, which
 * the network asks for the next fallback when its ad fails.
 */
public abstract class AdNetwork {
    AdNetworkLifecycle fallbackOwner;
    boolean tried;

    protected abstract int getAdWidth();

    protected abstract int getAdHeight();

    protected abstract boolean isLoaded();

    /**
     * Shows this network's ad in the given view; true if it has loaded.
     */
    protected abstract boolean showInView(View view);

    public abstract View inflateView(LayoutInflater inflater);

    public abstract boolean canShow(Activity activity);

    public abstract boolean showIn(Activity activity, ViewGroup container, AdContainer adMobContainer);

    // Activity lifecycle hooks the managers forward; the networks here keep nothing across them.
    void onResume(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onDestroy(Activity activity) {
    }

    void onActivityCreated(Activity activity) {
    }

    void onActivityResumed(Activity activity) {
    }

    void onActivityPaused(Activity activity) {
    }
}

package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that never returns true for isLoaded and never returns true for anything else and
 * always gives back null for a View. It does nothing but implement all the methods of AdNetwork,
 * while never doing anything.
 */
public final class DisabledAdNetwork extends AdNetwork {
    @Override
    protected int getAdWidth() {
        // Zero size, so a View search keyed on this width finds nothing meaningful.
        return 0;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

    @Override
    protected boolean isLoaded() {
        // Never loaded, so readiness checks on this network always fail.
        return false;
    }

    @Override
    protected boolean showInView(View view) {
        return false;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public boolean canShow(Activity activity) {
        return false;
    }

    @Override
    public boolean showIn(Activity activity, ViewGroup container, AdContainer adMobContainer) {
        // Always false, so a show through this network reports that nothing was shown.
        return false;
    }
}

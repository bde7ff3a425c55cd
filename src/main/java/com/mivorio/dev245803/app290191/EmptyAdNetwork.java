package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that gives back null for a View and always returns false on all canShow/isLoaded type
 * predicates. Its an implementation of AdNetwork, but fake.
 */
public class EmptyAdNetwork extends AdNetwork {
    @Override
    protected int getAdWidth() {
        // Like the other stub networks, this one reports a zero-size ad.
        return 0;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean showInView(View view) {
        return false;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        // Always null, so any caller that inflates through this network must check for null.
        return null;
    }

    @Override
    public boolean canShow(Activity activity) {
        // Never shows, so a chain that picks this network ends up with no ad.
        return false;
    }

    @Override
    public boolean showIn(Activity activity, ViewGroup container, AdContainer containerType) {
        return false;
    }
}

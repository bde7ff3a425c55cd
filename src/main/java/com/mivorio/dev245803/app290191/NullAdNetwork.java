package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network that does nothing: it gives back no View, is never loaded and never shows
 * anything.
 */
public final class NullAdNetwork extends AdNetwork {
    /**
     * Width and height are both 0, so this network never asks for any space in a layout.
     */
    @Override
    protected int getAdWidth() {
        return 0;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

    @Override
    protected boolean isLoaded() {
        // Never loaded, so callers that wait for a load on this network will keep waiting.
        return false;
    }

    @Override
    protected boolean showInView(View view) {
        return false;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        // Callers must handle a null View here; there is nothing to add to a layout.
        return null;
    }

    @Override
    public boolean canShow(Activity activity) {
        return false;
    }

    @Override
    public boolean showIn(Activity activity, ViewGroup container, AdContainer containerType) {
        return false;
    }
}

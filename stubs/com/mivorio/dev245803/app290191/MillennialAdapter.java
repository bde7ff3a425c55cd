// Stand-in for the Millennial Media ad network adapter: it shows nothing.
package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class MillennialAdapter extends AdNetwork {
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
        return false;
    }

    @Override
    protected boolean isViewReady(View view) {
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
        return false;
    }
}

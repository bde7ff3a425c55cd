package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;

/**
 * The AdMob banner network. A banner that arrives resets the fallback order; when none comes the
 * banner's view goes to the next fallback network.
 */
final class AdMobAdapter extends AdNetwork {
    private boolean loaded;

    @Override
    protected int getAdWidth() {
        return 320;
    }

    @Override
    protected int getAdHeight() {
        return 50;
    }

    @Override
    protected boolean isLoaded() {
        return loaded;
    }

    @Override
    protected boolean showInView(View view) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        AdView banner = (AdView) inflateView(LayoutInflater.from(view.getContext()));
        ((ViewGroup) view).addView(banner);
        banner.loadAd();
        return loaded;
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        final AdView banner = new AdView(inflater.getContext());
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loaded = true;
                fallbackOwner.resetFallback();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                loaded = false;
                fallbackOwner.loadNextFallback(banner);
            }
        });
        return banner;
    }

    /**
     * Asks for a banner in the activity; true if one has loaded.
     */
    @Override
    public boolean canShow(Activity activity) {
        ((AdView) inflateView(activity.getLayoutInflater())).loadAd();
        return loaded;
    }

    @Override
    public boolean showIn(Activity activity, ViewGroup container, AdContainer adMobContainer) {
        return showInView(container);
    }
}

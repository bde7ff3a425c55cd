package com.mivorio.dev245803.app290191;

import android.view.View;

/**
 * The fallback order a banner network reports to: an ad that arrives resets it, a failed one asks
 * for the next network to show in its view.
 */
public interface AdNetworkLifecycle {
    void resetFallback();

    void loadNextFallback(View view);
}

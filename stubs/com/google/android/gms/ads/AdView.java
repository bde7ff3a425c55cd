// Stand-in for the Google Mobile Ads banner view (AdView): it never has an ad, every request ends with "no ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** Error code of a request that found no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Requests a banner; no ad comes, so the listener hears "no fill". */
    public void loadAd() {
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }
}

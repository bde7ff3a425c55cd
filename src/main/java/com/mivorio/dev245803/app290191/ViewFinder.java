package com.mivorio.dev245803.app290191;

import android.view.View;

/**
 * Finds where a fallback network can place its ad.
 */
final class ViewFinder {
    /**
     * Returns the view itself or its nearest ancestor at least adWidth dp wide, or null if none is.
     */
    static View findView(View view, int adWidth) {
        float width = adWidth * view.getResources().getDisplayMetrics().density;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getWidth() >= width) {
                return (View) v;
            }
        }
        return null;
    }
}

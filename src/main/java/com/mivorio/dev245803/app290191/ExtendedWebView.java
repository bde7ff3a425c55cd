/*
 * Adds a horizontal scroll check to WebView, built from its protected scroll offset, range and
 * extent.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final boolean canScrollHorizontallyCompat(int direction) {

        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // One pixel short of the end counts as the end: with a range of 600, an offset of 599
            // already reports no room to the right.
            return offset < range - 1;
        }
    }
}

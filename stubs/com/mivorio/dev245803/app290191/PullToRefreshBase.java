// Stand-in for the pull-to-refresh library's PullToRefreshBase: a layout whose header is shown by scrolling it.
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase extends LinearLayout {

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Scrolls the layout to y; a negative y pulls the header into view. */
    protected final void setHeaderScroll(int y) {
        scrollTo(0, y);
    }
}

/*
 * Scrolls the given view vertically to the screen's saved track-info offset, read when the task
 * runs rather than when it is built, with x fixed at 0.
 */
package com.mivorio.dev245803.app290191;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{

    final ScrollView view;
    final Radio40246 owner;

    ScrollToPositionTask(Radio40246 radio, ScrollView scrollView)
    {
        owner = radio;
        view = scrollView;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}

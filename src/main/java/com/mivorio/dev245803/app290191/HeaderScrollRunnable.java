/*
 * Animates a pull-to-refresh header from one scroll offset to another over 190 ms with
 * ease-in-out. It re-posts itself on the handler every 16 ms and sets the header scroll on each
 * frame. stop() clears the flag and removes any pending post.
 */
package com.mivorio.dev245803.app290191;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Runnable that smoothly scrolls a {@link PullToRefreshBase}'s header from one position to another.
 */
final class HeaderScrollRunnable implements Runnable {
    final PullToRefreshBase pullToRefresh;
    private final int scrollFromY;
    private final int scrollToY;
    private final Interpolator interpolator;
    private long startTime;
    private int currentY;
    private boolean continueRunning;
    private final Handler handler;

    public HeaderScrollRunnable(PullToRefreshBase pullToRefresh, Handler handler, int scrollFromY, int scrollToY) {
        this.pullToRefresh = pullToRefresh;
        this.continueRunning = true;
        this.startTime = -1L;
        this.currentY = -1;
        this.handler = handler;
        this.scrollFromY = scrollFromY;
        this.scrollToY = scrollToY;
        this.interpolator = new AccelerateDecelerateInterpolator();
    }

    public final void stop() {
        this.continueRunning = false;
        this.handler.removeCallbacks(this);
    }

    public final void run() {
        // The first run only records the start time; movement begins on the next frame.
        if (this.startTime == -1L) {
            this.startTime = System.currentTimeMillis();
        } else {
            // Progress over a 190 ms animation, scaled to 0..1000
            long progress = Math.max(Math.min((System.currentTimeMillis() - this.startTime) * 1000L / 190L, 1000L), 0L);
            float totalDelta = this.scrollFromY - this.scrollToY;
            // Applies the eased fraction to the full distance; e.g. from 0 to -120 at progress 500
            // the interpolation is 0.5, giving delta 60 and currentY -60.
            int scrollDelta = Math.round(totalDelta * this.interpolator.getInterpolation((float)progress / 1000.0F));
            this.currentY = this.scrollFromY - scrollDelta;
            this.pullToRefresh.setHeaderScroll(this.currentY);
        }

        // Ends once progress reaches 1000 and the interpolation returns 1, so currentY equals the
        // target.
        if (this.continueRunning && this.scrollToY != this.currentY) {
            this.handler.postDelayed(this, 16L);
        }

    }
}

package com.mivorio.dev245803.app290191;

/**
 * AdController's session and activity tracker; the ad networks here need nothing kept at these
 * points.
 */
final class LifecycleTracker {
    void onSessionStart() {
    }

    void onSessionStop() {
    }

    void onActivityCreated() {
    }

    void onActivityResumed() {
    }

    void onActivityPaused() {
    }

    void onBackPressed() {
    }
}

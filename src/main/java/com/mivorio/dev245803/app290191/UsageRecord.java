package com.mivorio.dev245803.app290191;

import android.content.ComponentName;

/**
 * One recorded use of a component, with the weight it adds to its package's score.
 */
final class UsageRecord {
    final ComponentName component;
    final float weight;

    UsageRecord(ComponentName component, float weight) {
        this.component = component;
        this.weight = weight;
    }
}

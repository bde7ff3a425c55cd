package com.mivorio.dev245803.app290191;

import android.view.View;

/**
 * A list that can set its empty view past an override that forwards it elsewhere.
 */
public interface EmptyViewAware {
    public void setEmptyViewCompat(View emptyView);
}

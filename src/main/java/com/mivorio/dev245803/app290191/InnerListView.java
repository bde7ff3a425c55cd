/*
 * A ListView that forwards setEmptyView to its wrapping PullToRefreshListView, while
 * setEmptyViewCompat lets the wrapper install the empty view on the list itself.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class InnerListView extends ListView implements EmptyViewAware {
    final PullToRefreshListView wrapper;

    public InnerListView(PullToRefreshListView wrapper, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.wrapper = wrapper;
    }

    public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    public final void setEmptyView(View emptyView) {
        this.wrapper.setEmptyView(emptyView);
    }

    @Override
    public final void setEmptyViewCompat(View emptyView) {
        // Calls ListView's own setEmptyView, skipping the override that redirects to the wrapper.
        super.setEmptyView(emptyView);
    }
}

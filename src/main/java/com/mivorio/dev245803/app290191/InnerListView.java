package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class InnerListView extends ListView implements EmptyViewAware {
    final PullToRefreshListView listView;

    public InnerListView(PullToRefreshListView listView, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listView = listView;
    }

    public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    /**
     * Hands the empty view to the wrapping PullToRefreshListView instead of ListView.
     */
    public final void setEmptyView(View emptyView) {
        this.listView.setEmptyView(emptyView);
    }

    @Override
    public final void setEmptyViewCompat(View emptyView) {
        // Reaches ListView's own implementation, bypassing the override above that forwards to the
        // wrapper.
        super.setEmptyView(emptyView);
    }
}

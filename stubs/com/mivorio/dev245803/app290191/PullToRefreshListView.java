// Stand-in for the pull-to-refresh library's PullToRefreshListView: a PullToRefreshBase wrapping a list.
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase {
    final ListView listView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new InnerListView(this, context, attrs);
        addView(listView);
    }

    /** Places the empty view beside the list and lets the list show it when it has no items. */
    public final void setEmptyView(View emptyView) {
        addView(emptyView);
        ((EmptyViewAware) listView).setEmptyViewCompat(emptyView);
    }
}

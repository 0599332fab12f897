// Stand-in for the pull-to-refresh library's bookshelf grid: a PullToRefreshBase whose refreshable
// view is the GridView given as its child in the layout.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshBookShelfGridView extends PullToRefreshBase<GridView> {
    public PullToRefreshBookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.ixneren.reader.ui.widget.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical paged list: a RecyclerView inside a pull-to-refresh layout. Scrolling to the end asks
 * the RefreshListener for the next page while one is left (pages count from 1), and tells it when
 * none is; the page state is set from each reply with setPageInfo.
 */
public class EasyRecyclerView extends SwipeRefreshLayout {

    public interface RefreshListener {
        /** The list was pulled down; end it with finishRefresh. Pulling is off unless overridden. */
        default void onRefresh() {
        }

        /** The end was reached and a page is left: load page getPageIndex() after nextPage. */
        void onLoadMore();

        /** The end was reached and no page is left. */
        default void onNoMoreData() {
        }
    }

    private final RecyclerView recyclerView;
    private BaseEasyAdapter<?> adapter;
    private RefreshListener refreshListener;
    private int pageTotal;
    /**
     * The page to load next. Pages count from 1.
     */
    private int pageIndex = 1;
    /** The page of the last reply: a page asked for that never came is asked for again. */
    private int shownPage;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Pull-to-refresh stays off until a listener that overrides onRefresh is set.
        setEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only a downward scroll that can go no further counts as reaching the end. This
                // can fire on every such scroll event, so onReachEnd guards against repeats.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    onReachEnd();
                }
            }
        });
    }

    public void setOnRecyclerRefreshListener(final RefreshListener listener) {
        refreshListener = listener;
        boolean pullable;
        try {
            // If the public onRefresh is still declared by the interface, the default was not
            // overridden, and pulling stays off. This is also the case for a lambda.
            pullable = listener.getClass().getMethod("onRefresh").getDeclaringClass() != RefreshListener.class;
        } catch (NoSuchMethodException e) {
            pullable = false;
        }
        setEnabled(pullable);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setAdapter(BaseEasyAdapter<?> adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setPageInfo(int pageTotal, int pageIndex) {
        this.pageTotal = pageTotal;
        // A reply sets both fields, so the next page is counted from the page just shown.
        this.pageIndex = shownPage = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Back to page 1; a page still being loaded is given up. */
    public void resetPage() {
        // shownPage and pageTotal are kept as they were.
        pageIndex = 1;
        if (adapter != null) {
            adapter.setFooterState(BaseEasyAdapter.FOOTER_NONE);
        }
    }

    public void nextPage() {
        // This counts from shownPage, so calling it twice with no reply in between asks for the
        // same page. Example: with shownPage 2 it gives 3 both times.
        pageIndex = shownPage + 1;
    }

    public boolean isFirstPage() {
        return pageIndex <= 1;
    }

    /** The page asked for has been shown: ends the loading footer. */
    public void finishLoad() {
        if (adapter != null) {
            adapter.setFooterState(BaseEasyAdapter.FOOTER_NONE);
        }
    }

    public void showNoMore() {
        if (adapter != null) {
            adapter.setFooterState(BaseEasyAdapter.FOOTER_NO_MORE);
        }
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    private void onReachEnd() {
        // Nothing is asked while a page is loading, or before the first rows are in.
        if (refreshListener == null || adapter == null || adapter.isLoading() || adapter.getData().isEmpty()) {
            return;
        }
        // Example: shownPage 3 and pageTotal 3 means no more pages. pageTotal stays 0 until
        // setPageInfo is called, and until then every end counts as no more.
        if (shownPage < pageTotal) {
            // The footer stays on loading until finishLoad, showNoMore or resetPage is called.
            refreshListener.onLoadMore();
            adapter.setFooterState(BaseEasyAdapter.FOOTER_LOADING);
        } else {
            refreshListener.onNoMoreData();
        }
    }
}

package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixneren.readerapi.beans.ShelfAddItem;
import com.ixneren.readerapi.beans.ShelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf grid. It can carry header views, each a full-width row above the items (positions
 * count the header cells: headers times columns), and it works out where a dragged item is over:
 * resting over another place moves it there, the middle of a book or group is a merge target.
 */
public class BookshelfGridView extends GridView {
    /**
     * How long in milliseconds the finger must rest before a move is applied.
     */
    private static final long MOVE_DELAY = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> headers = new ArrayList<>();
    private BookshelfItemDragListener dragListener;
    /**
     * The caller's adapter without the header cells. Its indexes are list indexes, and grid
     * positions add headerCells().
     */
    private ListAdapter items;
    /**
     * Set through the setNumColumns override, which GridView's own constructor also calls.
     * AUTO_FIT and 0 count as one column in cols().
     */
    private int columns;

    public BookshelfGridView(Context context) {
        super(context);
    }

    public BookshelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookshelfGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    private int cols() {
        return columns > 0 ? columns : 1;
    }

    private int headerCells() {
        return headers.size() * cols();
    }

    public void addHeaderView(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // The header row spans the grid's inner width, not one column's.
                int width = Math.max(0, BookshelfGridView.this.getMeasuredWidth() - BookshelfGridView.this.getPaddingLeft()
                        - BookshelfGridView.this.getPaddingRight());
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            }
        };
        row.addView(view);
        headers.add(row);
        // The adapter is set again so the new header cells are counted. Headers added before any
        // adapter simply wait for setAdapter.
        if (items != null) {
            setAdapter(items);
        }
    }

    /** A header row set aside by a layout stays attached to the window (its views keep their state), as in ListView. */
    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (child.isAttachedToWindow() && child.getParent() == null) {
            attachViewToParent(child, index, params);
            return true;
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        items = adapter;
        // The adapter is wrapped only while there are headers.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener listener) {
        dragListener = listener;
    }

    public int[] getLocationInWindow() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location;
    }

    private int indexOf(Object item) {
        for (int i = 0; items != null && i < items.getCount(); i++) {
            // Compares by identity, not equals.
            if (items.getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** The grid position of the item (header cells counted), or -1. */
    public int getPosition(ShelfItem item) {
        int index = indexOf(item);
        return index < 0 ? -1 : index + headerCells();
    }

    /** The tile on screen whose item has this adapter id, or null. */
    public BookshelfItemView getViewForId(long id) {
        ListAdapter adapter = getAdapter();
        for (int i = 0; adapter != null && i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            // Skips header cells and any position past the adapter's count.
            if (position >= headerCells() && position < adapter.getCount() && adapter.getItemId(position) == id
                    && getChildAt(i) instanceof BookshelfItemView) {
                return (BookshelfItemView) getChildAt(i);
            }
        }
        return null;
    }

    /** The tile on screen showing the item, or null. */
    public BookshelfItemView getChildView(ShelfItem item) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookshelfItemView && ((BookshelfItemView) child).getShelfItem() == item) {
                return (BookshelfItemView) child;
            }
        }
        return null;
    }

    /**
     * Where the dragged item is over at window point (x, y). Over the middle of an item it may be
     * merged with, that item is the merge target; over another place, the move there is made once
     * the finger rests (a later drag update cancels it).
     */
    public BookshelfItemDragModel moveTo(ShelfItem item, int x, int y) {
        int[] location = getLocationInWindow();
        int lx = x - location[0];
        int ly = y - location[1];
        // Off any cell this gives -1, which makes to -1.
        int position = pointToPosition(lx, ly);
        final int from = indexOf(item);
        final int to = position < headerCells() ? -1 : position - headerCells();
        // Needs an adapter set.
        Object target = to < 0 || to >= items.getCount() ? null : items.getItem(to);
        // No target: the item itself, the add tile, a header or empty space. No move is posted.
        if (from < 0 || !(target instanceof ShelfItem) || target == item || target instanceof ShelfAddItem) {
            return new BookshelfItemDragModel(item, from, to, null);
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        // The merge zone is the middle half of the tile. A tile 200 px wide counts within 50 px of
        // its centre.
        if (dragListener != null && child != null && dragListener.canMerge(item, (ShelfItem) target)
                && Math.abs(lx - child.getLeft() - child.getWidth() / 2) < child.getWidth() / 4
                && Math.abs(ly - child.getTop() - child.getHeight() / 2) < child.getHeight() / 4) {
            return new BookshelfItemDragModel(item, from, to, (ShelfItem) target);
        }
        // from and to are captured now. Pending moves are dropped only by
        // removeCallbacksAndMessages.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dragListener != null) {
                    dragListener.onItemMoved(from, to);
                }
            }
        }, MOVE_DELAY);
        return new BookshelfItemDragModel(item, from, to, null);
    }

    /** The items from list index on moved one place back (a gap closed): they slide in from their old cells. */
    public void moveToForward(int index) {
        slide(index, 1);
    }

    /** The items from list index on moved one place on (one was put before them): they slide in from their old cells. */
    public void moveToRetreat(int index) {
        slide(index, -1);
    }

    private void slide(final int index, final int step) {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs for one frame only, after the adapter change has laid out the new cells.
                getViewTreeObserver().removeOnPreDrawListener(this);
                int cols = cols();
                for (int i = 0; i < getChildCount(); i++) {
                    int p = getFirstVisiblePosition() + i - headerCells();
                    // Header cells (p < 0) and items before index stay still.
                    if (p < 0 || p < index) {
                        continue;
                    }
                    View v = getChildAt(i);
                    int col = p % cols;
                    int old = col + step;
                    // The old cell is one column over, wrapping rows. With 3 columns and step 1,
                    // col 0 comes from col 1 (dx 1, dy 0) and col 2 from col 0 of the next row (dx
                    // -2, dy 1). With step -1, col 0 comes from col 2 of the row above (dx 2, dy
                    // -1).
                    int dx = (old < 0 ? cols - 1 : old >= cols ? 0 : old) - col;
                    int dy = old < 0 ? -1 : old >= cols ? 1 : 0;
                    // Offsets are in tile sizes, so each tile starts at its old cell and ends at
                    // 0.
                    TranslateAnimation animation = new TranslateAnimation(dx * v.getWidth(), 0, dy * v.getHeight(), 0);
                    animation.setDuration(200);
                    v.startAnimation(animation);
                }
                return true;
            }
        });
    }

    public void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        removeCallbacksAndMessages();
        // A move already running finds no listener and does nothing.
        dragListener = null;
    }

    /** The caller's adapter after the header cells; header cells are neither items nor clickable. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter inner;

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : inner.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            // Header cells have id -1.
            return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are not enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && inner.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // A negative view type is never recycled, so header rows and spacers are never handed
            // to the inner adapter as convertView.
            return position < headerCells() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : inner.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return inner.getView(position - headerCells(), convertView, parent);
            }
            // Header rows span cols() cells each. With 3 columns, positions 0–2 belong to the
            // first header and 3–5 to the second.
            final View row = headers.get(position / cols());
            // The first cell returns the real row, measured full width. The other cells return
            // blank spacers, so the grid row takes the row's height.
            if (position % cols() == 0) {
                return row;
            }
            return new View(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    // The spacer's height is 0 until the row has been measured.
                    setMeasuredDimension(MeasureSpec.getSize(widthSpec), row.getMeasuredHeight());
                }
            };
        }
    }
}

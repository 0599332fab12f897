/*
 * Lets the user drag a shelf tile across the grid by floating a bitmap copy of it in this layout
 * while the real tile is hidden. dispatchTouchEvent records every touch position and whether a
 * finger is down, so startDrag, called from outside during a live press, can place the copy under
 * the finger. Once a drag item is set, onInterceptTouchEvent takes the gesture, and onTouchEvent
 * moves the copy, asks the listener for a drag model and runs the edge scroller. On release or
 * cancel, endDrag clears the drag state, merges on a drop over a target, then either animates the
 * copy to the item's place or removes it.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixneren.reader.ui.BookshelfManager;
import com.ixneren.readerapi.beans.ShelfItem;

/**
 * The home screen's root: it carries a dragged shelf tile (a picture of it under the finger),
 * scrolls the grid at its edges, asks the listener where the tile is over, and on release merges
 * it with the item under it or ends the move.
 */
public class BookshelfLayout extends FrameLayout {
    /**
     * Milliseconds between repeated scroll steps while the finger stays in an edge zone.
     */
    private static final long SCROLL_STEP = 40;

    /**
     * Main-looper handler, so the repeated scroller runs on the UI thread together with the touch
     * events.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BookshelfItemDragListener listener;
    private ShelfItem dragItem;
    private View dragView;
    private ImageView floatView;
    private BookshelfItemDragModel model;
    /**
     * Last touch position in this layout's coordinates, written for every event in
     * dispatchTouchEvent, even when no drag is running.
     */
    private float touchX, touchY;
    /**
     * The finger's offset from the tile's top-left corner at drag start, kept so the picture does
     * not jump its corner to the finger.
     */
    private float offsetX, offsetY;
    private boolean fingerDown;
    /**
     * Height in pixels of the scroll zone just inside each bound (40dp).
     */
    private int edge;

    /**
     * Compares the finger's window y with the listener's bounds and re-posts itself every
     * SCROLL_STEP while in a zone, so a still finger keeps scrolling. Example with edge 80 and top
     * bound 200: y 150 takes the item out of its group and scrolls up; y 250 only scrolls up; y
     * 300 (away from the bottom zone) stops the chain.
     */
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            if (dragItem == null || listener == null) {
                return;
            }
            // The bounds are window coordinates, so the layout-relative touch y is shifted by this
            // layout's window top.
            int y = (int) touchY + windowTop();
            if (y < listener.getTopBound()) {
                listener.moveOutOfGroup(dragItem);
                listener.scrollUp();
            } else if (y < listener.getTopBound() + edge) {
                listener.scrollUp();
            } else if (y > listener.getBottomBound() - edge) {
                listener.scrollDown();
            } else {
                return;
            }
            handler.postDelayed(this, SCROLL_STEP);
        }
    };

    public BookshelfLayout(Context context) {
        super(context);
        // 40dp in pixels, truncated; for example, density 3 gives 120.
        edge = (int) (getResources().getDisplayMetrics().density * 40);
    }

    public BookshelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edge = (int) (getResources().getDisplayMetrics().density * 40);
    }

    public void setBookshelfItemDragListener(BookshelfItemDragListener listener) {
        this.listener = listener;
    }

    public boolean isDragging() {
        return dragItem != null;
    }

    /**
     * This layout's window position, used to convert between layout and window coordinates.
     */
    private int windowLeft() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location[0];
    }

    private int windowTop() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location[1];
    }

    /** Starts dragging the tile v from where the finger is now (not when the finger is already up). */
    public void startDrag(View v) {
        // No drag once the finger is up, for a view that is not a shelf tile or has no item,
        // without a listener, while a drag already runs, or for a zero-width view
        // (Bitmap.createBitmap rejects a zero width).
        if (!fingerDown || !(v instanceof BookshelfItemView) || listener == null || dragItem != null
                || ((BookshelfItemView) v).getShelfItem() == null || v.getWidth() == 0) {
            return;
        }
        dragItem = ((BookshelfItemView) v).getShelfItem();
        // Published here and set back to null in endDrag.
        BookshelfManager.setDraggingItem(dragItem);
        // Snapshot of the tile at its own size, drawn into the bitmap that the floating picture
        // shows.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The tile's position relative to this layout: its window location minus the layout's
        // window location.
        float left = at[0] - windowLeft();
        float top = at[1] - windowTop();
        // Example: touch (120, 300) on a tile at (100, 250) gives offset (20, 50); a later touch
        // at (200, 400) puts the picture at (180, 350).
        offsetX = touchX - left;
        offsetY = touchY - top;
        floatView = new ImageView(getContext());
        floatView.setImageBitmap(bitmap);
        floatView.setAlpha(0.8f);
        floatView.setScaleX(1.1f);
        floatView.setScaleY(1.1f);
        // Added last, so it is drawn above the grid; it has the tile's size, and the 1.1 scale and
        // 0.8 alpha mark it as lifted.
        addView(floatView, new LayoutParams(v.getWidth(), v.getHeight()));
        floatView.setTranslationX(left);
        floatView.setTranslationY(top);
        setDragView(v);
    }

    /** The tile that stands for the dragged item now (it is hidden while the picture moves). */
    public void setDragView(View v) {
        dragView = v;
        if (v != null) {
            v.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        int action = ev.getActionMasked();
        // Only UP and CANCEL clear this, so a startDrag that arrives after the finger has lifted
        // is ignored.
        fingerDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, the rest of the gesture is taken from the children and handled in
        // onTouchEvent.
        return dragItem != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragItem == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatView.setTranslationX(touchX - offsetX);
                floatView.setTranslationY(touchY - offsetY);
                listener.onDragUpdate();
                // Recomputed on every move; endDrag decides on a merge from the last one.
                model = listener.createDragModel(dragItem, (int) touchX + windowLeft(), (int) touchY + windowTop());
                // Clearing the pending run before running now keeps a single scroll chain, which
                // re-posts itself only while the finger is in a zone.
                handler.removeCallbacks(scroller);
                scroller.run();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only UP counts as a drop; CANCEL ends the drag without a merge.
                endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                break;
            default:
                break;
        }
        return true;
    }

    private void endDrag(boolean drop) {
        handler.removeCallbacks(scroller);
        // The state is copied and cleared before any listener call, so isDragging is already false
        // while the listener reacts.
        ShelfItem item = dragItem;
        BookshelfItemDragModel last = model;
        dragItem = null;
        model = null;
        BookshelfManager.setDraggingItem(null);
        listener.onDragUpdate();
        boolean merged = drop && last != null && last.mergeTarget != null;
        if (merged) {
            listener.mergeItems(item, last.mergeTarget);
        }
        listener.onDragEnd(item);
        final View picture = floatView;
        floatView = null;
        // After a merge the picture is simply removed; otherwise it flies back only when the
        // listener still has a view for the item.
        View target = merged ? null : listener.findItemView(item);
        if (target == null) {
            removeView(picture);
        } else {
            // The location is used as screen coordinates: subtracting this layout's screen
            // position turns it into a translation inside the layout.
            Point to = listener.getItemLocation(item);
            int[] screen = new int[2];
            getLocationOnScreen(screen);
            // The picture settles to scale 1 over 150 ms and is removed at the end through the
            // local reference, because floatView is already null.
            picture.animate().translationX(to.x - screen[0]).translationY(to.y - screen[1]).scaleX(1f).scaleY(1f)
                    .setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(picture);
                        }
                    });
        }
        // The real tile is shown again whether or not the drop merged it.
        if (dragView != null) {
            dragView.setVisibility(VISIBLE);
            dragView = null;
        }
    }
}

// Stand-in for the reading engine's page widget: draws the page of the text view (and the turn
// animation), turns pages on side taps, swipes and bound keys, opens the menu on a tap in the middle,
// selects a sentence on a long press, hands a downward pull to the scroll view around it, and turns
// pages by itself in auto-read.
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.PageIndex;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class ZLAndroidWidget extends View {
    /** Told when the page has been painted again after a turn. */
    public interface OnRepaintFinished {
        boolean isRuningOnce();

        void onPaint();
    }

    private static final long AUTO_READ_DELAY = 15000;
    private final AnimationManager myAnimationManager = new AnimationManager(this);
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private final int myTouchSlop;
    private ScrollView myParent;
    private OnRepaintFinished myRepaintListener;
    private Bitmap myFromPage;
    private float myDownX, myDownY;
    private boolean myMoved, myPulling, myLongPressed;
    private String myAutoReadEdge;

    private final Runnable myLongPress = () -> {
        ZLApplication app = ZLApplication.Instance();
        ZLTextView view = view();
        if (view != null && view.selectAt(myDownX, myDownY)) {
            myLongPressed = true;
            repaintForcely();
            app.doAction("selectionShowPanel");
        }
    };

    private final Runnable myAutoTurn = () -> {
        ZLTextView view = view();
        if (view == null) {
            return;
        }
        // Stops when two turns in a row end at the same chapter's edge: the book is over.
        if (!view.canScroll(PageIndex.next)) {
            if (view.getModelId() != null && view.getModelId().equals(myAutoReadEdge)) {
                closeAutoRead();
                return;
            }
            myAutoReadEdge = view.getModelId();
        } else {
            myAutoReadEdge = null;
        }
        turnPage(true);
        startAutoRead();
    };

    public ZLAndroidWidget(Context context) {
        this(context, null);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        myTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setFocusable(true);
    }

    public AnimationManager getAnimationManager() {
        return myAnimationManager;
    }

    /** The scroll view around the widget; a downward pull on the page is handed to it. */
    public void setParentContainer(ScrollView parent) {
        myParent = parent;
    }

    private static ZLTextView view() {
        ZLApplication app = ZLApplication.Instance();
        return app == null ? null : app.getCurrentView();
    }

    void syncSize() {
        ZLTextView view = view();
        if (view != null) {
            view.setSize(getWidth() > 0 ? getWidth() : myAnimationManager.getWidth(),
                    getHeight() > 0 ? getHeight() : myAnimationManager.getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(myAnimationManager.getWidth(), widthSpec),
                resolveSize(myAnimationManager.getHeight(), heightSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        syncSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ZLTextView view = view();
        if (view != null) {
            syncSize();
            if (!myAnimationManager.draw(canvas, view)) {
                view.paint(canvas);
            }
        }
    }

    public void repaintForcely() {
        postInvalidate();
        OnRepaintFinished listener = myRepaintListener;
        if (listener != null) {
            if (listener.isRuningOnce()) {
                myRepaintListener = null;
            }
            myHandler.post(listener::onPaint);
        }
    }

    /** Lays the page out again (e.g. after a size or font change), keeping the position. */
    public void reset() {
        myAnimationManager.finish();
        ZLTextView view = view();
        if (view != null) {
            syncSize();
            view.invalidateLayout();
        }
    }

    public void destroy() {
        closeAutoRead();
        myHandler.removeCallbacksAndMessages(null);
        myAnimationManager.finish();
        myRepaintListener = null;
        myFromPage = null;
    }

    /** Turns a page (animated), or hands over to the book at the chapter's edge. */
    public void turnPage(boolean forward) {
        ZLTextView view = view();
        if (view == null) {
            return;
        }
        if (myAnimationManager.isAnimating()) {
            view.setPendingTurn(forward);
            return;
        }
        ZLApplication.Instance().hideActivePopup();
        Bitmap from = view.canScroll(forward ? PageIndex.next : PageIndex.previous) ? snapshot(view) : null;
        if (view.turnPage(forward)) {
            myAnimationManager.start(forward, from);
        }
        repaintForcely();
    }

    /** A page turn made by read-aloud; the listener hears when the new page is painted. */
    public void doTTSTurnPage(boolean forward, OnRepaintFinished listener) {
        myRepaintListener = listener;
        turnPage(forward);
    }

    void onTurnFinished() {
        ZLTextView view = view();
        Boolean pending = view == null ? null : view.takePendingTurn();
        if (pending != null) {
            turnPage(pending);
        }
    }

    private Bitmap snapshot(ZLTextView view) {
        if (myAnimationManager.getAnimation() == Animation.none || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        if (myFromPage == null || myFromPage.getWidth() != getWidth() || myFromPage.getHeight() != getHeight()) {
            myFromPage = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        view.paint(new Canvas(myFromPage));
        return myFromPage;
    }

    public void startAutoRead() {
        myHandler.removeCallbacks(myAutoTurn);
        myHandler.postDelayed(myAutoTurn, AUTO_READ_DELAY);
    }

    public void pauseAutoRead() {
        myHandler.removeCallbacks(myAutoTurn);
    }

    public void resumeAutoRead() {
        startAutoRead();
    }

    public void closeAutoRead() {
        myAutoReadEdge = null;
        myHandler.removeCallbacks(myAutoTurn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        ZLApplication app = ZLApplication.Instance();
        ZLTextView view = view();
        if (view == null) {
            return false;
        }
        float dx = e.getX() - myDownX, dy = e.getY() - myDownY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                myDownX = e.getX();
                myDownY = e.getY();
                myMoved = myPulling = myLongPressed = false;
                myHandler.postDelayed(myLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!myMoved && Math.hypot(dx, dy) > myTouchSlop) {
                    myMoved = true;
                    myHandler.removeCallbacks(myLongPress);
                    myPulling = myParent != null && dy > Math.abs(dx);
                }
                break;
            case MotionEvent.ACTION_UP:
                myHandler.removeCallbacks(myLongPress);
                if (myPulling || myLongPressed) {
                    break;
                }
                if (!myMoved) {
                    onTap(app, view, e.getX(), e.getY());
                } else if (Math.abs(dx) > Math.abs(dy)) {
                    app.doAction(dx < 0 ? "nextPage" : "previousPage");
                } else if (dy < 0) {
                    app.doAction("nextPage");
                }
                break;
            default:
                myHandler.removeCallbacks(myLongPress);
                break;
        }
        if (myPulling) {
            MotionEvent ev = MotionEvent.obtain(e);
            ev.offsetLocation(getLeft() - myParent.getScrollX(), getTop() - myParent.getScrollY());
            myParent.onTouchEvent(ev);
            ev.recycle();
        }
        return true;
    }

    private void onTap(ZLApplication app, ZLTextView view, float x, float y) {
        if (view.getEditSelection() != null) {
            app.doAction("selectionHidePanel");
            return;
        }
        if (view.findHyperlink(x, y) != null && app.doAction("processHyperlink")) {
            return;
        }
        if (x < getWidth() / 3f) {
            app.doAction("previousPage");
        } else if (x > getWidth() * 2 / 3f) {
            app.doAction("nextPage");
        } else {
            app.getAppContext().toggleMenu();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ZLApplication app = ZLApplication.Instance();
        String action = app == null ? null : app.keyBindings().getBinding(keyCode, false);
        return action != null && !"none".equals(action) || super.onKeyUp(keyCode, event);
    }
}

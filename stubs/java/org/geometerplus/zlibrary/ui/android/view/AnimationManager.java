// Stand-in for the reading engine's page-turn animation manager: the page size, the turn animation
// (none; slide and shift move both pages sideways or up; curl lays one page over the other), the
// chapter text on show and a hook run when the running turn ends.
package org.geometerplus.zlibrary.ui.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLViewEnums.Animation;
import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class AnimationManager {
    private final ZLAndroidWidget myWidget;
    private Animation myAnimation;
    private int myWidth, myHeight;
    private ValueAnimator myAnimator;
    private Animation myRunning;
    private Bitmap myFrom;
    private boolean myForward;
    private float myProgress;
    private Runnable myHook;

    AnimationManager(ZLAndroidWidget widget) {
        myWidget = widget;
    }

    /** Sets the page size; true when it changed. */
    public boolean setSize(int width, int height) {
        boolean changed = width != myWidth || height != myHeight;
        myWidth = width;
        myHeight = height;
        if (changed) {
            myWidget.requestLayout();
        }
        myWidget.syncSize();
        return changed;
    }

    int getWidth() {
        return myWidth;
    }

    int getHeight() {
        return myHeight;
    }

    /** Uses this animation from now on; null goes back to the one set in the options. */
    public void setAnimation(Animation animation) {
        myAnimation = animation;
    }

    /** Ends the running turn and takes the animation from the options again at the next turn. */
    public void resetAnimation() {
        finish();
        myAnimation = null;
    }

    Animation getAnimation() {
        return myAnimation != null ? myAnimation : ((ZLAndroidLibrary) ZLibrary.Instance()).PageAnimationOption.getValue();
    }

    /** Shows this chapter file and text (null text: the tips page on show stays). */
    public void setModel(ZLFile file, ZLTextModel model) {
        finish();
        ((FBReaderApp) ZLApplication.Instance()).showModel(file, model);
        myWidget.repaintForcely();
    }

    public boolean isAnimating() {
        return myAnimator != null;
    }

    /** Runs the hook when the running turn ends, or now when none runs. */
    public void setTurnPageHookCallBack(Runnable hook) {
        if (isAnimating()) {
            myHook = hook;
        } else {
            hook.run();
        }
    }

    /** Animates from the old page (a picture of it) to the page now in the view. */
    void start(boolean forward, Bitmap from) {
        myRunning = getAnimation();
        if (from == null || myRunning == Animation.none) {
            return;
        }
        myFrom = from;
        myForward = forward;
        myProgress = 0;
        myAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        myAnimator.addUpdateListener(a -> {
            myProgress = (Float) a.getAnimatedValue();
            myWidget.invalidate();
        });
        myAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                myAnimator = null;
                myWidget.invalidate();
                Runnable hook = myHook;
                myHook = null;
                if (hook != null) {
                    hook.run();
                }
                myWidget.onTurnFinished();
            }
        });
        myAnimator.start();
    }

    void finish() {
        if (myAnimator != null) {
            myAnimator.end();
        }
    }

    /** Paints a frame of the running turn; false when none runs. */
    boolean draw(Canvas canvas, ZLTextView view) {
        if (myAnimator == null) {
            return false;
        }
        boolean vertical = myRunning == Animation.shift;
        float size = vertical ? myWidget.getHeight() : myWidget.getWidth(), off = myProgress * size;
        float from, to;
        if (myRunning == Animation.curl) {
            from = myForward ? -off : 0;
            to = myForward ? 0 : off - size;
        } else {
            from = myForward ? -off : off;
            to = myForward ? size - off : off - size;
        }
        boolean newOnTop = myRunning != Animation.curl || !myForward;
        if (newOnTop) {
            drawFrom(canvas, from, vertical);
        }
        canvas.save();
        canvas.translate(vertical ? 0 : to, vertical ? to : 0);
        view.paint(canvas);
        canvas.restore();
        if (!newOnTop) {
            drawFrom(canvas, from, vertical);
        }
        return true;
    }

    private void drawFrom(Canvas canvas, float offset, boolean vertical) {
        canvas.drawBitmap(myFrom, vertical ? 0 : offset, vertical ? offset : 0, null);
    }
}

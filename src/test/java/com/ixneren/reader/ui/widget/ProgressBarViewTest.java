/*
 * Draws ProgressBarView into a bitmap and checks pixels near its bottom edge. The part of the bar
 * past the progress has the track colour 0xFFEDEDED, and the part before it does not. Progress is
 * set once before layout and once after it, so both orders must lead to the same fill.
 */
package com.ixneren.reader.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas drawing write real pixels into the bitmap, which the pixel
 * checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressBarViewTest {

    @Test
    public void fillsTheBarUpToTheProgress() {
        ProgressBarView view = new ProgressBarView(RuntimeEnvironment.getApplication());
        view.setProgress(0.5f);
        view.setText("1/2");
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 40);
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // With width 200 and progress 0.5 the fill ends near x=100, so x=150 lies on the track and
        // x=50 in the fill; y=37 is near the bottom of the 40 px view.
        int track = bitmap.getPixel(150, 37);
        assertEquals(0xFFEDEDED, track);
        assertNotEquals(track, bitmap.getPixel(50, 37));
    }

    @Test
    public void progressSetAfterLayoutFillsTheBar() {
        ProgressBarView view = new ProgressBarView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 40);
        view.setProgress(0.5f);
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(0xFFEDEDED, bitmap.getPixel(150, 37));
        assertNotEquals(0xFFEDEDED, bitmap.getPixel(50, 37));
    }
}

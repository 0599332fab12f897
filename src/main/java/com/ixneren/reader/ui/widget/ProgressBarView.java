/*
 * Draws a horizontal progress bar along the bottom edge of the view, with optional text centred in
 * the space above it. onMeasure records the measured size in viewBounds. onSizeChanged, which
 * setProgress also calls directly, builds the track and fill rectangles and the fill gradient from
 * that size, the bar height and the progress fraction. onDraw only paints those prepared shapes,
 * so the rectangles mean nothing until the view has been measured.
 */
package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cysanor.common.utils.DensityUtil;
import com.tortevio.txtmfdzs.R;
import com.tortevio.txtmfdzs.res.AttrStyleables;

public class ProgressBarView extends View {

    private float progress;
    private Paint trackPaint;
    private Paint progressPaint;
    private int progressHeight;
    private Paint textPaint;
    private Rect viewBounds;
    private Rect textBounds;
    private RectF trackRect;
    private RectF progressRect;
    private String text;

    private final Context context;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();

        TypedArray typedArray = null;
        try {
            // The attributes are read by index into AttrStyleables.ProgressBarView, so the order
            // of that array decides which entry feeds the bar height, text size, text colour and
            // progress.
            typedArray = context.obtainStyledAttributes(attrs, AttrStyleables.ProgressBarView);
            //默认5dp
            setProgressHeight((int) typedArray.getDimension(0, (int) DensityUtil.dip2px(this.context, 5.0F)));
            // getDimension returns pixels, so the fallback of 14 is 14px, not 14sp.
            setTextSize(typedArray.getDimension(1, 14.0F));
            setTextColor(typedArray.getColor(2, this.context.getResources().getColor(R.color.common_bg_color)));
            // The progress attribute is read as a dimension and kept as a fraction of the width.
            setProgress(typedArray.getDimension(3, 0.0F));
        } finally {
            typedArray.recycle();
        }

    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        // postInvalidate only schedules a redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    /**
     * This does not invalidate, and the bar rects pick up the new height only on the next size
     * change or setProgress.
     */
    public void setProgressHeight(int height) {
        progressHeight = height;
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    private void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The two-argument constructor always calls setTextColor afterwards, so this colour is
        // replaced by the attribute or by its resource default.
        textPaint.setColor(Color.parseColor("#ffededed"));
        textPaint.setStyle(Paint.Style.STROKE);


        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(Color.parseColor("#ffededed"));

        // No colour is set here because the fill comes entirely from the gradient shader installed
        // in onSizeChanged.
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);


        viewBounds = new Rect();
        textBounds = new Rect();
        progressRect = new RectF();
        trackRect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Progress is used as a fraction of the width, so 0.5 on a 300px view gives a 150px fill.
        // The rects and gradient are rebuilt on a size change and by setProgress.
        float progressWidth = progress * viewBounds.width();

        // Both rects cover the bottom progressHeight pixels of the view; with a 40px tall view and
        // a 10px bar they span y 30 to 40.
        trackRect.set(0,
                viewBounds.bottom - progressHeight,
                viewBounds.width(),
                viewBounds.bottom);
        progressRect.set(0,
                viewBounds.bottom - progressHeight,
                progressWidth,
                viewBounds.bottom);

        // The gradient spans only the current fill width, so the full colour range is squeezed
        // into whatever part is filled, and MIRROR repeats it reversed past that span.
        LinearGradient gradient = new LinearGradient(
                0,
                0,
                progressWidth,
                progressHeight,
                context.getResources().getColor(R.color.task_welf_text_color_ff53c4ff),
                context.getResources().getColor(R.color.task_welf_progress_end_color_9E91FF),
                Shader.TileMode.MIRROR);

        progressPaint.setShader(gradient);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The same size is passed as both old and new because the override ignores these arguments
        // and reads viewBounds; this call only rebuilds the rects and gradient for the new
        // fraction.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes are stored whatever the measure mode, while super.onMeasure still sets
        // the actual measured dimensions.
        viewBounds.set(0, 0, width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Text is painted first, then the track, then the fill on top of the track, so the filled part
     * hides the track beneath it.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (!TextUtils.isEmpty(text)) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // This centres the text in the area above the bar: with a 40px view, a 10px bar and
            // text bounds from -20 to 4, baseline = 15 + 12 - 4 = 23, so the glyphs span y 3 to 27
            // around the centre line at 15.
            int baseline = (viewBounds.height() - progressHeight) / 2 + textBounds.height() / 2 - textBounds.bottom;
            // With a 300px width and 100px-wide text, x = 100, which centres the text
            // horizontally.
            int x = (viewBounds.width() - textBounds.width()) / 2;
            canvas.drawText(text, x, baseline, textPaint);
        }

        //画轨道
        canvas.drawRoundRect(trackRect, progressHeight, progressHeight, trackPaint);
        //画进度
        canvas.drawRoundRect(progressRect, progressHeight, progressHeight, progressPaint);
    }
}

/*
 * Renders a ProgressBar as a circular gauge: a gray ring, an arc that grows clockwise from the top
 * in step with progress, and the percentage as centred text. Every constructor calls init to build
 * the paints once, and onDraw reuses them on each frame. setFailed swaps the arc and text to the
 * error paints and requests a redraw.
 */
package com.solletra.profile.upload;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.solletra.messenger.core.R;

public class DgProgressBar extends ProgressBar {

    private Paint grayCirclePaint;
    private Paint greenCirclePaint;
    private Paint bigCirclePaint;
    private Paint textPaint;
    private Paint errorCirclePaint;
    private Paint errorTextPaint;
    private RectF greenRectF;
    private boolean failed;

    public DgProgressBar(Context context) {
        super(context);
        init();
    }

    public DgProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DgProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Resolves colors from resources through ContextCompat; the stroke widths of 19 and text size
     * of 85 are raw pixel values passed straight to Paint.
     */
    private void init() {
        bigCirclePaint = new Paint();
        bigCirclePaint.setAntiAlias(true);
        bigCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.upload_dark_circle));
        bigCirclePaint.setStyle(Paint.Style.FILL);
        bigCirclePaint.setStrokeWidth(19);

        greenCirclePaint = new Paint();
        greenCirclePaint.setAntiAlias(true);
        greenCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.upload_percentage_color));
        greenCirclePaint.setStyle(Paint.Style.STROKE);
        greenCirclePaint.setStrokeWidth(19);

        errorCirclePaint = new Paint();
        errorCirclePaint.setAntiAlias(true);
        errorCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.upload_error_color));
        errorCirclePaint.setStyle(Paint.Style.STROKE);
        errorCirclePaint.setStrokeWidth(19);

        greenRectF = new RectF();

        grayCirclePaint = new Paint();
        grayCirclePaint.setAntiAlias(true);
        grayCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.upload_circle_color));
        grayCirclePaint.setStyle(Paint.Style.STROKE);
        grayCirclePaint.setStrokeWidth(19);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.upload_percentage_color));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(85);
        textPaint.setTextAlign(Paint.Align.CENTER);

        errorTextPaint = new Paint();
        errorTextPaint.setAntiAlias(true);
        errorTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.upload_error_color));
        errorTextPaint.setStyle(Paint.Style.STROKE);
        errorTextPaint.setTextSize(85);
        errorTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // Insets the arc's bounds by 38 px per side so the stroke fits inside the view; a 200 x
        // 200 view gives bounds 38..162.
        greenRectF.set(38, 38, getWidth() - 38, getHeight() - 38);
        // Converts percent to sweep degrees, multiplying first so integer division keeps
        // precision: progress 25 gives 25*360/100 = 90 degrees.
        int pr = (getProgress() * 360) / 100;

        // The baseline sits 30 px below the centre so the 85 px digits appear roughly centred
        // vertically.
        canvas.drawText(getProgress() + "%", getWidth() / 2, getHeight() / 2 + 30, failed ? errorTextPaint : textPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 38, grayCirclePaint);
        // Start angle -90 is twelve o'clock and a positive sweep runs clockwise; false keeps the
        // arc open instead of drawing a wedge to the centre.
        canvas.drawArc(greenRectF, -90, pr, false, failed ? errorCirclePaint : greenCirclePaint);
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
        invalidate();
    }
}

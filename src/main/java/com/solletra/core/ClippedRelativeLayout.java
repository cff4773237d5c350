/*
 * A RelativeLayout that draws its own content inside a rounded rectangle and measures itself
 * square. The corner radius comes from the radius attribute and defaults to 100 pixels. onDraw
 * builds the rounded clip from the canvas clip bounds before drawing. The Path, RectF and Rect are
 * created once in init and reused on each draw.
 */
package com.solletra.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solletra.R;

public class ClippedRelativeLayout extends RelativeLayout {

    private float radius;
    private Path clipPath;
    private RectF roundRect;
    private Rect rect;

    /**
     * With no attributes, init applies the default radius and creates the clip objects.
     */
    public ClippedRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ClippedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClippedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ClippedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClippedRelativeLayout,
                0, 0);

        try {
            // The dimension is converted to whole pixels; without the attribute, 100 px is used.
            radius = ta.getDimensionPixelSize(R.styleable.ClippedRelativeLayout_radius, 100);
        } finally {
            // Recycling in finally releases the TypedArray even if reading throws.
            ta.recycle();
        }

        clipPath = new Path();
        roundRect = new RectF();
        rect = new Rect();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getClipBounds(rect);
        roundRect.left = rect.left;
        roundRect.top = rect.top;
        roundRect.right = rect.right;
        roundRect.bottom = rect.bottom;
        // With bounds 0,0,300,300 and radius 100, each corner becomes a quarter circle of radius
        // 100.
        clipPath.addRoundRect(roundRect, radius, radius, Path.Direction.CW);
        // Only drawing after this call is clipped, which is why super.onDraw follows it.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // keep the layout square, using the width for both dimensions
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        // Passing the width spec as the height spec makes super measure the height under the
        // width's constraint, and that measurement sets the final size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}

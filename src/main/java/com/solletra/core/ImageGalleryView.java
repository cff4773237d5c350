/*
 * Lays out a horizontal row of fixed-size square slots and, on every measure pass, hides the
 * children that do not fit, then re-shows the last child as an overflow label whenever anything
 * was hidden. Every constructor runs init(), which reads the slot size and side margin from
 * dimension resources and appends the label TextView. The label is the only child added here, so
 * it stays the last child until other views are appended after it.
 */
package com.solletra.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryView extends LinearLayout {

    /**
     * Slot side length and the margin on each side of a slot, in pixels, read once in init().
     */
    private int size, padding;

    private List<UserInfo> viewers = new ArrayList<>();

    public ImageGalleryView(Context context) {
        super(context);
        init();
    }

    public ImageGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ImageGalleryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        size = getResources().getDimensionPixelSize(R.dimen.viewer_gallery_image_size);
        padding = getResources().getDimensionPixelSize(R.dimen.viewer_gallery_image_padding);

        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setText("+22");
        textView.setBackground(getResources().getDrawable(R.drawable.viewer_gallery_text));
        LayoutParams lp = new LayoutParams(size, size);
        // Only left and right margins are set, so each slot takes size + 2 * padding horizontally,
        // the same step onMeasure uses.
        lp.setMargins(padding, 0, padding, 0);

        addView(textView, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth() returns the width from the last layout, not this measure; before the first
        // layout it is 0, so the limit goes negative, every child is hidden and only the last one
        // is shown again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These locals shadow the fields and read the same two resources again.
        int size = getResources().getDimensionPixelSize(R.dimen.viewer_gallery_image_size);
        int padding = getResources().getDimensionPixelSize(R.dimen.viewer_gallery_image_padding);
        boolean textVisible = false;
        // Show children that fit, leaving room for two more slots; hide the rest
        for (int i = 0; i < getChildCount(); i++) {
            // Reserves two slot widths at the end. Example: size 40, padding 4 and no view padding
            // give a step of 48; a width of 300 gives a limit of 300 - 96 = 204, so children 0 to
            // 4 (offsets 0 to 192) are shown and child 5 (offset 240) is hidden.
            if ((((size + padding * 2) * i) < getWidth() - getPaddingLeft() - getPaddingRight() - ((1 * size + (padding * 2)) * 2))) {
                getChildAt(i).setVisibility(VISIBLE);
            } else {
                textVisible = true;
                getChildAt(i).setVisibility(GONE);
            }
        }
        if (textVisible) {
            getChildAt(getChildCount() - 1).setVisibility(VISIBLE);
        }
    }

}

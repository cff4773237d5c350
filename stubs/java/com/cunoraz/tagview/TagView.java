// Stand-in for cunoraz TagView (com.cunoraz.tagview, not served): shows its tags as rounded labels
// that wrap onto new rows; a deletable tag shows a cross and a tap on it goes to the delete listener.
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap anywhere on a deletable label reports the delete here, while the library reacts only to a
 * tap on its cross; the library's tag click and long-click listeners have no counterpart in this
 * stub.
 */
public class TagView extends ViewGroup {

    public interface OnTagDeleteListener {
        void onTagDeleted(TagView view, Tag tag, int position);
    }

    private final List<Tag> tags = new ArrayList<>();
    private final int spacing;
    private OnTagDeleteListener deleteListener;
    private int widestRow;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    public void addTag(final Tag tag) {
        TextView label = new TextView(getContext());
        SpannableStringBuilder text = new SpannableStringBuilder(tag.text);
        if (tag.isDeletable) {
            int start = text.length();
            text.append("  \u00d7");
            text.setSpan(new ForegroundColorSpan(tag.deleteIndicatorColor), start, text.length(), 0);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteListener != null) {
                        deleteListener.onTagDeleted(TagView.this, tag, indexOfChild(view));
                    }
                }
            });
        }
        label.setText(text);
        label.setTextColor(tag.tagTextColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(dp(12));
        label.setBackground(background);
        label.setPadding(dp(10), dp(4), dp(10), dp(4));
        tags.add(tag);
        addView(label);
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void remove(int position) {
        tags.remove(position);
        removeViewAt(position);
    }

    public void removeAll() {
        tags.clear();
        removeAllViews();
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = flow(available, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widestRow + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        flow(right - left - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Places the tags in rows no wider than maxWidth, laying them out if asked; returns the height
     * used and keeps the widest row's width in widestRow.
     */
    private int flow(int maxWidth, boolean layout) {
        int x = 0, y = 0, rowHeight = 0;
        widestRow = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (x > 0 && x + width > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                        getPaddingLeft() + x + width, getPaddingTop() + y + height);
            }
            widestRow = Math.max(widestRow, x + width);
            x += width + spacing;
            rowHeight = Math.max(rowHeight, height);
        }
        return y + rowHeight;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

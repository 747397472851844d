/*
 * Measures and places children in wrapped rows using one walk that both onMeasure and onLayout
 * repeat. A child goes after the previous one plus the spacing, or starts a new row below the
 * tallest child of the current row when it would cross the right padding edge. onLayout relies on
 * the sizes onMeasure stored, and the two wrapping rules must stay identical or children land
 * outside the measured height. Gone children take no space in either pass.
 */
package com.alnetia.comic.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right and starts a new row when the next child does not fit in the
 * width. Children are spaced 8dp apart in both directions.
 */
public class FlowLayout extends ViewGroup {
    private int mSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast truncates: at density 1.5 the spacing is 12 px, and at 2.75 it is 22 px.
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit, every child stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxRight = bounded ? widthSize - getPaddingRight() : Integer.MAX_VALUE;

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child that is first in its row never wraps, even if it is wider than the space, so
            // an oversized child sits alone on its row instead of being pushed down under an empty
            // gap. Example: with maxRight 300, spacing 16 and children 120 wide, x goes 0, then
            // 136, then 272, and 272 + 120 exceeds 300, so the third child wraps.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // EXACTLY takes the given width; AT_MOST and UNSPECIFIED shrink to the widest row, with
        // AT_MOST capped at its limit.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ?
                widthSize : usedWidth + getPaddingRight();
        if (bounded) {
            width = Math.min(width, widthSize);
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

/*
 * Custom view that draws one circle per page in a centred row and paints the circle at the current
 * index darker. changeCountPoints sets the count, clamps the current index and requests a new
 * layout, because the width depends on the count. changeCurrentDisplayIndex only redraws. Radius
 * and spacing are fixed in dp and converted once in the constructor.
 */
package com.ixdetro.transurfingfree.views.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under the slider, one per page, with the current page's dot highlighted.
 */
public class ProgressIndicator extends View {

    private static final int COLOR_POINT = 0xFFBDBDBD;
    private static final int COLOR_CURRENT_POINT = 0xFF616161;

    private int mCountPoints;
    private int mCurrentIndex;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpacing;

    public ProgressIndicator(Context context) {
        this(context, null);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mSpacing = 8 * density;
    }

    public void changeCountPoints(int countPoints) {
        // A negative count becomes 0. If the current index falls beyond the new count, it moves to
        // the last point, or to 0 when none remain.
        mCountPoints = Math.max(countPoints, 0);
        if (mCurrentIndex >= mCountPoints) {
            mCurrentIndex = Math.max(mCountPoints - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    public void changeCurrentDisplayIndex(int index) {
        // The index is not range-checked; an index outside 0..count-1 leaves every dot in the
        // normal colour.
        mCurrentIndex = index;
        invalidate();
    }

    public void decrimentCount() {
        changeCountPoints(mCountPoints - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row width is count diameters plus count-1 gaps. For example, 3 dots at density 2
        // give 3·12 + 2·16 = 68px before padding.
        int width = (int) Math.ceil(mCountPoints * 2 * mRadius + Math.max(mCountPoints - 1, 0) * mSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCountPoints == 0) {
            return;
        }
        float rowWidth = mCountPoints * 2 * mRadius + (mCountPoints - 1) * mSpacing;
        // The first centre sits half the leftover width plus one radius from the left edge, so the
        // row is centred on the whole view width, not the padded area.
        float x = (getWidth() - rowWidth) / 2 + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCountPoints; i++) {
            mPaint.setColor(i == mCurrentIndex ? COLOR_CURRENT_POINT : COLOR_POINT);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}

package com.ixdetro.transurfingfree.views.custom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.utils.ViewUtil;

/**
 * Spacing for a vertical list or grid: marginTop above the first row, marginBetween above every
 * other row and between columns, marginSide at the left and right edges. A grid's own span count
 * and span sizes are used, so a header spanning the whole row counts as the first row.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Space used by the context constructor, in dp.
     */
    private static final int DEFAULT_SPACE_DP = 8;

    private int mMarginTop;
    private int mMarginBetween;
    private int mMarginSide;
    private int mCountColumns;

    /**
     * Equal spacing of 8dp, with the column count of the book grids for this device.
     */
    public SpaceItemDecoration(Context context) {
        this(Math.round(DEFAULT_SPACE_DP * context.getResources().getDisplayMetrics().density),
                Math.round(DEFAULT_SPACE_DP * context.getResources().getDisplayMetrics().density),
                Math.round(DEFAULT_SPACE_DP * context.getResources().getDisplayMetrics().density),
                ViewUtil.getListCountColumns(context));
    }

    public SpaceItemDecoration(int marginTop, int marginBetween, int marginSide, int countColumns) {
        mMarginTop = marginTop;
        mMarginBetween = marginBetween;
        mMarginSide = marginSide;
        mCountColumns = countColumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.setEmpty();
            return;
        }

        int spanCount = mCountColumns;
        int spanIndex = position % Math.max(spanCount, 1);
        int spanSize = 1;
        int rowIndex = position / Math.max(spanCount, 1);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
            spanCount = gridLayoutManager.getSpanCount();
            spanIndex = lookup.getSpanIndex(position, spanCount);
            spanSize = lookup.getSpanSize(position);
            rowIndex = lookup.getSpanGroupIndex(position, spanCount);
        }

        outRect.top = rowIndex == 0 ? mMarginTop : mMarginBetween;
        outRect.left = spanIndex == 0 ? mMarginSide : mMarginBetween / 2;
        outRect.right = spanIndex + spanSize >= spanCount ? mMarginSide : mMarginBetween / 2;
        outRect.bottom = 0;
    }
}

package com.ixdetro.transurfingfree.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ixdetro.transurfingfree.views.interfaces.FabListener;

/**
 * ScrollView that hides the FAB while its content scrolls down and shows it again when it
 * scrolls up. The listener is called only when the state changes.
 */
public class ScrollViewExt extends ScrollView {

    private FabListener mScrollViewListener;

    private boolean mFabIsShowed = true;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(FabListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    /**
     * Called when the screen becomes visible again: the shared FAB is shown and the state reset.
     */
    public void setFabStateIsShowed() {
        mFabIsShowed = true;
        if (mScrollViewListener != null) {
            mScrollViewListener.showFab();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener == null) {
            return;
        }
        if (t > oldt && mFabIsShowed) {
            mFabIsShowed = false;
            mScrollViewListener.hideFab();
        } else if (t < oldt && !mFabIsShowed) {
            mFabIsShowed = true;
            mScrollViewListener.showFab();
        }
    }
}

package com.ixdetro.transurfingfree.views.custom;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.views.interfaces.FabListener;

/**
 * Hides the FAB while the list scrolls down and shows it again when it scrolls up. The listener
 * is called only when the state changes.
 */
public class MyRecyclerScrollListener extends RecyclerView.OnScrollListener {

    private FabListener mFabListener;

    private boolean mFabIsShowed = true;

    public MyRecyclerScrollListener(FabListener fabListener) {
        mFabListener = fabListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && mFabIsShowed) {
            mFabIsShowed = false;
            mFabListener.hideFab();
        } else if (dy < 0 && !mFabIsShowed) {
            mFabIsShowed = true;
            mFabListener.showFab();
        }
    }

    /**
     * Called when the screen becomes visible again: the shared FAB is shown and the state reset.
     */
    public void setFabStateIsShowed() {
        mFabIsShowed = true;
        mFabListener.showFab();
    }
}

package com.ixdetro.transurfingfree.readerfolder;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a chapter's WebView. While the WebView can still scroll in the direction of the drag it
 * keeps the gesture, and the chapter pager may not take it over. Once the WebView is at its top
 * or bottom the pager may intercept the drag and turn to the previous or next chapter.
 */
public class WebViewTouchListener implements View.OnTouchListener {

    private ViewPagerChapter mViewPager;
    private float mLastY;

    public WebViewTouchListener(ViewPagerChapter viewPager) {
        mViewPager = viewPager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mViewPager.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                // Finger moving up scrolls the content down, finger moving down scrolls it up.
                if ((dy < 0 && !view.canScrollVertically(1)) || (dy > 0 && !view.canScrollVertically(-1))) {
                    mViewPager.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // The WebView still handles the event itself.
        return false;
    }
}

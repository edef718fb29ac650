/*
 * Forwards each scroll-position change to one optional listener, after the normal WebView
 * handling. The listener gets only the new horizontal and vertical offsets; the old ones are
 * dropped.
 */
package com.ixdetro.transurfingfree.readerfolder;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every change of its scroll position to a callback.
 */
public class WebViewWithScrollCallback extends WebView {

    /**
     * Null until a listener is set. Only one listener is held, so setting another replaces it.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public WebViewWithScrollCallback(Context context) {
        super(context);
    }

    public WebViewWithScrollCallback(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewWithScrollCallback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The null check lets the view scroll before any listener is set, or after it is cleared
        // with null.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}

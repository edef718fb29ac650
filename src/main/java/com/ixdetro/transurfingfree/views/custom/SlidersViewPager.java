package com.ixdetro.transurfingfree.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager of the image slider whose page-change animation can be slowed down by a factor.
 */
public class SlidersViewPager extends ViewPager {

    private DurationScroller mScroller;

    public SlidersViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public SlidersViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    /**
     * Multiplies the duration of every page-change animation, e.g. 3 makes it three times slower.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.mScrollFactor = scrollFactor;
        }
    }

    /**
     * ViewPager keeps its Scroller in a private field, so it is swapped by reflection. If that
     * fails the pager keeps its normal speed.
     */
    private void replaceScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            mScroller = new DurationScroller(getContext());
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
            mScroller = null;
        }
    }

    private static class DurationScroller extends Scroller {

        /**
         * Same quintic ease-out curve ViewPager uses for its own scrolling.
         */
        private static final Interpolator INTERPOLATOR = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        double mScrollFactor = 1;

        DurationScroller(Context context) {
            super(context, INTERPOLATOR);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}

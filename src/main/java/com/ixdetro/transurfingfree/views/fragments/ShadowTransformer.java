package com.ixdetro.transurfingfree.views.fragments;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.ixdetro.transurfingfree.views.interfaces.TaroCardAdapter;

/**
 * Raises the card of the page in front while the pager scrolls: the centred card gets
 * MAX_ELEVATION_FACTOR times the base elevation and its neighbours the base elevation, blended by
 * the scroll offset. With scaling enabled the front card is also drawn up to 10% larger.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private static final float MAX_SCALE_ADDITION = 0.1f;

    private ViewPager mViewPager;
    private TaroCardAdapter mAdapter;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, TaroCardAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        mScalingEnabled = enable;
        CardView currentCard = getCard(mViewPager.getCurrentItem());
        if (currentCard != null) {
            float scale = enable ? 1 + MAX_SCALE_ADDITION : 1;
            currentCard.animate().scaleX(scale).scaleY(scale);
        }
    }

    @Override
    public void transformPage(View page, float position) {
        // The cards are changed from onPageScrolled, where the offset between two pages is known.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float baseElevation = mAdapter.getBaseElevation();
        // position is the page on the left and position + 1 the one coming in from the right.
        updateCard(getCard(position), 1 - positionOffset, baseElevation);
        updateCard(getCard(position + 1), positionOffset, baseElevation);
    }

    private void updateCard(CardView card, float weight, float baseElevation) {
        if (card == null) {
            return;
        }
        if (mScalingEnabled) {
            card.setScaleX(1 + MAX_SCALE_ADDITION * weight);
            card.setScaleY(1 + MAX_SCALE_ADDITION * weight);
        }
        card.setCardElevation(baseElevation
                + baseElevation * (TaroCardAdapter.MAX_ELEVATION_FACTOR - 1) * weight);
    }

    private CardView getCard(int position) {
        if (position < 0 || position >= mAdapter.getCount()) {
            return null;
        }
        return mAdapter.getCardViewAt(position);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

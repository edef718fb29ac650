/*
 * Supplies a card count, a base elevation, and the CardView at each position.
 */
package com.ixdetro.transurfingfree.views.interfaces;

import androidx.cardview.widget.CardView;

public interface TaroCardAdapter {
    final static int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();
    CardView getCardViewAt(int position);
    int getCount();
}

/*
 * Holds the rating dialog's current star value; it starts at 0, meaning nothing chosen.
 */
package com.ixdetro.transurfingfree.views.fragments.rate;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RateViewModel  extends ViewModel {
    MutableLiveData<Float> currentRating = new MutableLiveData<>(0f);
}

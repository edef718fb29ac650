/*
 * Slider pages extend this, reporting a type number and handling taps.
 */
package com.ixdetro.transurfingfree.views.fragments.slider;

import androidx.fragment.app.Fragment;

public abstract class BaseSlideFragment extends Fragment {

    abstract public int getType();
    abstract void onTap(int jumpTypeId, String value);

}

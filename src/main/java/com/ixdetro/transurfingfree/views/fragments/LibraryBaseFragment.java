/*
 * Base for library pages, each of which supplies its tab title from a Context.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class LibraryBaseFragment extends Fragment {

    public abstract String getTitle(Context context);
}

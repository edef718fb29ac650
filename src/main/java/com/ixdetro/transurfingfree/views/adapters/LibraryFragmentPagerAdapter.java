/*
 * Supplies a ViewPager with the library's tab pages and their titles, and forwards banner removal
 * to the main list page. The pages are, in order, the main list, top sales and categories. Each
 * page title comes from its own fragment, which is given the stored context.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdetro.transurfingfree.views.fragments.LibraryBaseFragment;
import com.ixdetro.transurfingfree.views.fragments.LibraryCategoriesFragment;
import com.ixdetro.transurfingfree.views.fragments.LibraryMainListFragment;
import com.ixdetro.transurfingfree.views.fragments.LibraryTopSalesFragment;

import java.util.ArrayList;

/**
 * Three fixed pages, created once in the constructor. getItem always returns these same instances.
 */
public class LibraryFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<LibraryBaseFragment> mFragments;
    /**
     * Used only to resolve page titles.
     */
    private Context mContext;

    public LibraryFragmentPagerAdapter(@NonNull FragmentManager fm, Context context) {
        super(fm);

        mContext = context;
        mFragments = new ArrayList<>();
        // The order here sets the tab positions. Index 0 must stay the main list page, because
        // both banner methods cast index 0 to LibraryMainListFragment and would throw
        // ClassCastException for any other type.
        mFragments.add(new LibraryMainListFragment());
        mFragments.add(new LibraryTopSalesFragment());
        mFragments.add(new LibraryCategoriesFragment());
    }

    @NonNull
    @Override
    public LibraryBaseFragment getItem(int position) {
        // position must be 0 to 2; any other value makes the list throw IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle(mContext);
    }

    public void removeBookBanner() {
        LibraryMainListFragment fragment = (LibraryMainListFragment)mFragments.get(0);
        fragment.removeBookBanner();
    }

    public void removeAudioBanner() {
        LibraryMainListFragment fragment = (LibraryMainListFragment)mFragments.get(0);
        fragment.removeAudioBanner();
    }
}

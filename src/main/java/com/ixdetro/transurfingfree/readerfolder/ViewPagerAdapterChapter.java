package com.ixdetro.transurfingfree.readerfolder;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdetro.transurfingfree.model.persistent.DBManager;

/**
 * One FragmentChapter per chapter. getItem returns the live fragment of a position when the pager
 * holds one and creates it otherwise; getAllFragments has null at positions not in memory.
 */
public class ViewPagerAdapterChapter extends FragmentStatePagerAdapter {

    private Fragment[] fragments;
    private int realCount;
    private int bookId;
    private int lastChapter;
    private float lastPosition;
    private ProgressBar progressBar;
    private int primaryPosition = -1;

    /**
     * count is the number of chapters shown; realCount the chapter count of the whole book, which
     * the pages use for percentages and the progress bar.
     */
    public ViewPagerAdapterChapter(FragmentManager fm, int count, DBManager dbManager, ProgressBar progressBar, int realCount, int bookId) {
        super(fm);
        this.fragments = new Fragment[count];
        // The last-read chapter and its saved scroll fraction decide how each new page opens. They
        // are read once here, while the caller does not hold the database.
        dbManager.open();
        this.lastChapter = dbManager.getLastChapter(bookId);
        this.lastPosition = dbManager.getWebViewPosition(bookId);
        dbManager.close();
        this.progressBar = progressBar;
        this.realCount = realCount;
        this.bookId = bookId;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = FragmentChapter.newInstance(position, lastChapter, realCount, lastPosition, bookId);
        }
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments[position] = null;
        super.destroyItem(container, position, object);
    }

    /**
     * Moves the progress bar to the start of a newly shown chapter; scrolling inside the chapter
     * refines it from there.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != primaryPosition) {
            primaryPosition = position;
            progressBar.setMax(realCount);
            progressBar.setProgress(position);
        }
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public Fragment[] getAllFragments() {
        return fragments;
    }
}

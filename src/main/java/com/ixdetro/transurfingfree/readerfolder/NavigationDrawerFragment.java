package com.ixdetro.transurfingfree.readerfolder;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceDrawerChapterClick;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetBookMarks;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.InterfaceGetMainViewPager;

/**
 * Content of the reader's drawer: a pager whose first page is the table of contents and whose
 * second page is FragmentNavBarBookmarks. The host activity must implement
 * GetTitleForNavBarChapters, InterfaceDrawerChapterClick, InterfaceGetMainViewPager and
 * InterfaceGetBookMarks.
 */
public class NavigationDrawerFragment extends Fragment {

    private DrawerViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_drawer_fragment, container, false);
        viewPager = view.findViewById(R.id.nav_drawer_pager);
        return view;
    }

    /**
     * Called by the activity once the book is loaded: fills both pages from the activity's
     * chapter titles and bookmark list.
     */
    public void setUp() {
        DrawerPagerAdapter adapter = new DrawerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Pages restored with the activity were built before the book was loaded.
        if (adapter.chaptersFragment.getView() != null) {
            adapter.chaptersFragment.showTitles();
        }
        if (adapter.bookmarksFragment.getView() != null) {
            adapter.bookmarksFragment.updateBookMarks(((InterfaceGetBookMarks) getActivity()).getAllBookMarkData());
        }
    }

    public DrawerViewPager getViewpager() {
        return viewPager;
    }

    /**
     * The drawer's pager; it gives access to the bookmarks page.
     */
    public static class DrawerViewPager extends ViewPager {

        public DrawerViewPager(Context context) {
            super(context);
        }

        public DrawerViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FragmentNavBarBookmarks getFragmentNavBarBookmarks() {
            return ((DrawerPagerAdapter) getAdapter()).bookmarksFragment;
        }
    }

    static class DrawerPagerAdapter extends FragmentPagerAdapter {

        private static final String[] TITLES = {"Содержание", "Закладки"};

        ChaptersFragment chaptersFragment = new ChaptersFragment();
        FragmentNavBarBookmarks bookmarksFragment = new FragmentNavBarBookmarks();

        DrawerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? chaptersFragment : bookmarksFragment;
        }

        /**
         * Keeps the fields on the fragments actually shown, which are the restored ones after the
         * activity was recreated.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                chaptersFragment = (ChaptersFragment) fragment;
            } else {
                bookmarksFragment = (FragmentNavBarBookmarks) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    /**
     * Table of contents. A tap passes the chapter position to the activity's
     * InterfaceDrawerChapterClick; the chapter shown in the reader is highlighted.
     */
    public static class ChaptersFragment extends Fragment {

        private ListView listView;
        private ArrayAdapter<String> adapter;
        private ViewPager mainViewPager;

        private final ViewPager.OnPageChangeListener chapterChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            listView = new ListView(inflater.getContext());
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Bottom padding keeps the last title from sitting under the navigation bar.
            listView.setPadding(0, 0, 0, ReaderAppUtil.getNavigationBarHeight(inflater.getContext()));
            listView.setClipToPadding(false);
            return listView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mainViewPager = ((InterfaceGetMainViewPager) getActivity()).getMainViewPager();
            mainViewPager.addOnPageChangeListener(chapterChangeListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((InterfaceDrawerChapterClick) getActivity()).drawerTitleClicker(position);
                }
            });
            showTitles();
        }

        @Override
        public void onDestroyView() {
            mainViewPager.removeOnPageChangeListener(chapterChangeListener);
            super.onDestroyView();
        }

        void showTitles() {
            String[] titles = ((GetTitleForNavBarChapters) getActivity()).getTitlesChapters();
            if (titles == null) {
                titles = new String[0];
            }
            // A chapter without a title in the table of contents shows an empty row.
            String[] rows = new String[titles.length];
            for (int i = 0; i < titles.length; i++) {
                rows[i] = titles[i] != null ? titles[i] : "";
            }
            adapter = new ArrayAdapter<String>(getActivity(), R.layout.nav_drawer_chapter_item, rows) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setBackgroundColor(position == mainViewPager.getCurrentItem() ? 0xFFE0E0E0 : 0x00000000);
                    return row;
                }
            };
            listView.setAdapter(adapter);
            listView.setSelection(mainViewPager.getCurrentItem());
        }
    }
}

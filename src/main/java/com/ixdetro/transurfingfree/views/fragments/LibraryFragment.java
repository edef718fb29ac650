/*
 * Hosts the library screen: a ViewPager of child pages from LibraryFragmentPagerAdapter, linked to
 * the activity's tab strip, which this fragment makes visible. The activity's floating action
 * button gets its image from the saved icon preference when the view is created and again on every
 * page change. removeBookBanner and removeAudioBanner forward to the adapter, so they need
 * onViewCreated to have run. On each resume, a rate-app dialog may be shown, at most once per
 * five-day span counted from the saved banner date.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.utils.DateUtil;
import com.ixdetro.transurfingfree.views.adapters.LibraryFragmentPagerAdapter;
import com.ixdetro.transurfingfree.views.fragments.rate.RateAppDialog;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;

public class LibraryFragment extends Fragment {


    private LibraryFragmentPagerAdapter mAdapter;

    PreferencesManager mPreferencesManager;

    private FloatingActionButton mFab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        mPreferencesManager = new PreferencesManager(getActivity());

            // An empty icon preference hides the fab; "book" and "audio" pick its drawable, and
            // other values keep the current image.
            if (mPreferencesManager.getIcon().isEmpty()) {
                mFab.hide();
            } else {
                if (mPreferencesManager.getIcon().equals("book")) {
                    mFab.setImageResource(R.drawable.fab_icon);
                } else if (mPreferencesManager.getIcon().equals("audio")) {
                    mFab.setImageResource(R.drawable.back_to_audio);
                }
            }
        TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.VISIBLE);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The child fragment manager ties the pager's pages to this fragment's lifecycle.
        mAdapter = new LibraryFragmentPagerAdapter(getChildFragmentManager(), getActivity());

        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mPreferencesManager.getIcon().equals("audio")) {
                    mFab.setImageResource(R.drawable.back_to_audio);
                } else if (mPreferencesManager.getIcon().equals("book")) {
                    mFab.setImageResource(R.drawable.fab_icon);
                }
                // Selecting page index 1 reports an analytics event to Yandex Metrica.
                if (position == 1) {
                    YandexMetrica.reportEvent("Страница Библиотека", "{\"По порядку *тап\":\"По порядку *тап\"}");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after the adapter is set, so the tabs are built from the adapter's pages; the pager
        // then starts on the first page.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    public void removeBookBanner() {
        mAdapter.removeBookBanner();
    }

    public void removeAudioBanner() {
        mAdapter.removeAudioBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Days are counted from the saved banner date to today's date key. Example: at a
        // difference of 5 or more days, if the rate banner is enabled, today's key is saved first
        // and the dialog is shown, so it cannot reappear for five more days.
        if (AppUtil.calendarDaysBetween(mPreferencesManager.getBannerShowDate(),
                DateUtil.getKeyByDate(Calendar.getInstance().getTime())) >= 5) {
            if (mPreferencesManager.isRateBannerEnabled()) {
                mPreferencesManager.saveBannerShowDate(DateUtil.getKeyByDate(Calendar.getInstance().getTime()));
                RateAppDialog.show(getChildFragmentManager());
            }
        }
    }
}

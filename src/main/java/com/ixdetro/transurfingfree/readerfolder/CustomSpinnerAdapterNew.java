/*
 * A one-row adapter whose only row is the reader's font-size SeekBar. The bar starts at the step
 * saved in PreferencesManager. Moving it turns the step into a WebView text zoom, applies that
 * zoom to every chapter page the pager adapter holds, and saves the step so pages loaded later use
 * it.
 */
package com.ixdetro.transurfingfree.readerfolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;

public class CustomSpinnerAdapterNew extends BaseAdapter {
    LayoutInflater inflter;
    ViewPagerChapter customVerticalViewPager;
    PreferencesManager preferencesManager;
    Context context;

    public CustomSpinnerAdapterNew(Context applicationContext, ViewPagerChapter viewPagerChapter, PreferencesManager prm) {
        inflter = (LayoutInflater.from(applicationContext));
        customVerticalViewPager = viewPagerChapter;
        preferencesManager = prm;
        context = applicationContext;
    }

    @Override
    public int getCount() {
        // There is a single row, the slider, and no list of items behind it.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The row is inflated anew on each call instead of reusing view, so the bar always starts
        // from the step that is currently saved.
        final View v = inflter.inflate(R.layout.reader_seekbar_fontsize, viewGroup, false);
        final SeekBar seekBar = v.findViewById(R.id.seekBar);
        seekBar.setProgress(preferencesManager.getTextSize());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no pager adapter there are no pages to update, and the step is not saved
                // either.
                if (customVerticalViewPager.getAdapter() != null) {
                    for (Fragment fragment : ((ViewPagerAdapterChapter) customVerticalViewPager.getAdapter()).getAllFragments()) {
                        if (fragment != null) {
                            WebView webView = fragment.getView().findViewById(R.id.webView);
                            // Turns the step into a zoom percent, 15 points per step, reaching 130
                            // at step 4: step 2 gives 130 - (5 - 2 - 1) * 15 = 100, and step 0
                            // gives 70. FragmentChapter uses the same formula when a page loads,
                            // so the two must change together.
                            int textSize = 130 - (5 - progress - 1) * 15;
                            webView.getSettings().setTextZoom(textSize);
                        }
                    }
                    preferencesManager.saveTextSize(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return v;
    }
}

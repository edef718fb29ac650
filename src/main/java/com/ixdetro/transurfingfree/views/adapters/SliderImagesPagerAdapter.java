/*
 * Pages a list of Slider entries through a ViewPager, creating a placeholder, book-bundle or
 * audio-bundle fragment for each page according to the entry's type. The constructor resets every
 * incoming entry to type 0. The two bundle types therefore appear only through addBookBanner and
 * addAudioBanner, which append a banner entry, and removeBookBanner and removeAudioBanner drop one
 * again, each followed by notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, the
 * pager rebuilds all pages after such a change, and getItemId gives banner pages distinct ids so
 * each rebuilt page gets a fragment of the right kind.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Slider;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.views.fragments.slider.AudioBundleFragment;
import com.ixdetro.transurfingfree.views.fragments.slider.BundleBookFragment;
import com.ixdetro.transurfingfree.views.fragments.slider.ItemPlaceholderFragment;

import java.util.ArrayList;

public class SliderImagesPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Slider> mSliders;
    /**
     * Fragments currently instantiated, keyed by page position; filled in instantiateItem and
     * cleared in destroyItem.
     */
    private SparseArray<Fragment> loadedFragments = new SparseArray<Fragment>();
    private Context context;

    public SliderImagesPagerAdapter(FragmentManager fm, ArrayList<Slider> sliders, Context context) {
        super(fm);
        mSliders = sliders;

        // Mutates the caller's Slider objects: whatever type they carried is overwritten with 0,
        // the placeholder kind.
        for (Slider slider : mSliders){
            slider.setType(0);
        }

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        // Because getCount equals the list size, the modulo leaves the position unchanged. A type
        // other than 0, 1 or 2 makes this return null.
        int num=position % mSliders.size();
        int type=mSliders.get(num).getType();

        switch (type){
            case 0:
                return ItemPlaceholderFragment.newInstance(mSliders.get(num));
            case 1:
                return BundleBookFragment.newInstance(mSliders.get(num));
            case 2:
                return AudioBundleFragment.newInstance(mSliders.get(num));
        }

        return null;

    }

    @Override
    public int getCount() {
        if (mSliders.size()==0){
            return 0;
        }
        return mSliders.size();
    }

    /**
     * FragmentPagerAdapter builds the tag for looking up an existing fragment from this id. A book
     * banner appended as the fourth page therefore gets id 3+100 = 103, never the id 3 that a
     * placeholder at that position would use.
     */
    @Override
    public long getItemId(int position) {

        int type=mSliders.get(position).getType();

        // banner types get shifted ids so their fragments are not reused for other pages
        switch (type){
            case 1:
                return position+100;
            case 2:
                return position+200;
        }

        return position;

    }

    /**
     * Forces the pager to discard and recreate every page on notifyDataSetChanged, so banners
     * added or removed appear at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * The base class either reuses a fragment with the same item id or calls getItem; in both
     * cases the result is recorded under its position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        loadedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        loadedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Appends a banner Slider pointing at the bundle_books drawable URI as the last page; the
     * other constructor arguments are passed as they stand. Calling it twice appends two banners.
     */
    public void addBookBanner(){

        Uri drawableUri =
                AppUtil.getUriToResource(context, R.drawable.bundle_books);

        Slider bookSlider=new Slider(-1, drawableUri.toString(), "com.ixdetro.transurfingfree.allbooks", 10000, 0);

        bookSlider.setType(1);
        mSliders.add(bookSlider);
        notifyDataSetChanged();

    }

    public void addAudioBanner(){

        Uri drawableUri =
                AppUtil.getUriToResource(context, R.drawable.bundle_audio);

        Slider audioSlider=new Slider(-1, drawableUri.toString(), "com.ixdetro.transurfingfree.allaudio", 10001, 0);
        audioSlider.setType(2);
        mSliders.add(audioSlider);
        notifyDataSetChanged();

    }

    /**
     * The loop keeps the last type-1 entry it meets, so with several book banners only the last
     * one goes. With none, nothing changes and no notification is sent.
     */
    public void removeBookBanner(){

        Slider slider=null;

        for (Slider s : mSliders){
            if (s.getType()==1){
                slider=s;
            }
        }
        if (slider!=null){

            mSliders.remove(slider);
            notifyDataSetChanged();

        }

    }

    /**
     * Works like removeBookBanner, but for the last entry of type 2.
     */
    public void removeAudioBanner(){

        Slider slider=null;

        for (Slider s : mSliders){
            if (s.getType()==2){
                slider=s;
            }
        }
        if (slider!=null){

            mSliders.remove(slider);
            notifyDataSetChanged();

        }

    }



}

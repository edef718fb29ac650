/*
 * Supplies the pages of a ViewPager carousel: seven TaroCardFragment pages indexed 0 to 6, plus a
 * banner page while not every entry is marked bought. It reads and writes the getKupil flags in
 * the static TaroNavigationFragment.taroKolodas list, which must hold at least seven entries, and
 * tracks the fragments currently instantiated in fragmentsInMemory. removeBundle marks all seven
 * as bought, updates the live fragments, drops the banner and refreshes; removeSku updates only
 * the single live page tied to one purchase code. As a TaroCardAdapter, it also exposes each
 * page's CardView and a base elevation.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixdetro.transurfingfree.views.fragments.TaroCardFragment;
import com.ixdetro.transurfingfree.views.fragments.TaroCardFragmentBanner;
import com.ixdetro.transurfingfree.views.fragments.TaroNavigationFragment;
import com.ixdetro.transurfingfree.views.interfaces.TaroCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaroKolodaFragmentPagerAdapterTaro extends FragmentStatePagerAdapter implements TaroCardAdapter  {

    /**
     * Built once in the constructor, and getItem hands out these same instances. Indexes 0 to 6
     * are the seven pages, and index 7 is the banner when present.
     */
    private List<TaroCardFragment> mFragments = new ArrayList<>();
    private  float mBaseElevation;
    /**
     * Fragments currently instantiated, keyed by page position; maintained by instantiateItem and
     * destroyItem.
     */
    private SparseArray<Fragment> fragmentsInMemory = new SparseArray<>();

    public TaroKolodaFragmentPagerAdapterTaro(FragmentManager fm, float baseElevation) {
        super(fm);

        mBaseElevation=baseElevation;

        // Counts how many of the first seven taroKolodas entries have getKupil() equal to 1.
        int koupleno=0;
        for (int i=0; i<7; i++) {

            if (TaroNavigationFragment.taroKolodas.get(i).getKupil()==1){
                koupleno++;
            }
            mFragments.add(TaroCardFragment.newInstance(i));

        }

        // the bundle banner is shown until every deck is bought
        if (koupleno!=7){
            // The banner receives this adapter so it can reach back into it.
            mFragments.add(TaroCardFragmentBanner.newInstance(this));
        }

    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    /**
     * position must be below getCount(); the CardView comes from the fragment kept in mFragments.
     */
    @Override
    public CardView getCardViewAt(int position) {
        return mFragments.get(position).getCardView();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast also holds for the banner, since mFragments holds only TaroCardFragment
        // instances.
        TaroCardFragment fragment = (TaroCardFragment) super.instantiateItem(container, position);
        fragmentsInMemory.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentsInMemory.remove(position);
        super.destroyItem(container, position, object);
    }

    public void removeBundle(){

        // The flags are written before the refresh, so anything that reads taroKolodas afterwards
        // sees all seven as bought.
        for (int i=0; i<7; i++) {
            TaroNavigationFragment.taroKolodas.get(i).setKupil(1);
        }

        // Only pages instantiated right now are told directly; valueAt visits each stored fragment
        // whatever its position key.
        for (int i=0; i<fragmentsInMemory.size(); i++){
            TaroCardFragment currentFragment=(TaroCardFragment) fragmentsInMemory.valueAt(i);
            if (currentFragment!=null) {currentFragment.removeSku();}
        }
        // Size 8 means the banner is still the last page; the check stops a second call from
        // removing index 7 of a seven-item list, which would throw.
        if (mFragments.size()==8){
            mFragments.remove(7);
        }
        // With getItemPosition returning POSITION_NONE, this makes the pager rebuild every page,
        // so the banner page disappears.
        notifyDataSetChanged();
    }

    /**
     * sku must not be null, because switching on a null String throws NullPointerException. Codes
     * t1 to t6 map to 0 to 5; any other code leaves -1, so no fragment is found and nothing
     * happens. For example, t3 gives position 2, so the page at index 3 is updated.
     */
    public void removeSku(String sku){

        int position=-1;

         switch (sku) {

             case "com.ixdetro.transurfingfree.t1":
                 position=0;
                 break;
             case "com.ixdetro.transurfingfree.t2":
                 position=1;
                 break;
             case "com.ixdetro.transurfingfree.t3":
                 position=2;
                 break;
             case "com.ixdetro.transurfingfree.t4":
                 position=3;
                 break;
             case "com.ixdetro.transurfingfree.t5":
                 position=4;
                 break;
             case "com.ixdetro.transurfingfree.t6":
                 position=5;
                 break;

         }

         TaroCardFragment currentFragment=null;

         // paid decks start at page 1
         switch (position){
             case 0:
                 currentFragment=(TaroCardFragment) fragmentsInMemory.get(1);
                 break;
             case 1:
                 currentFragment=(TaroCardFragment) fragmentsInMemory.get(2);
                 break;
             case 2:
                 currentFragment=(TaroCardFragment) fragmentsInMemory.get(3);
                 break;
             case 3:
                 currentFragment=(TaroCardFragment) fragmentsInMemory.get(4);
                 break;
             case 4:
                 currentFragment=(TaroCardFragment) fragmentsInMemory.get(5);
                 break;
             case 5:
                 currentFragment=(TaroCardFragment) fragmentsInMemory.get(6);
                 break;
         }

        // If that page is not instantiated now, get returns null and nothing is updated; this
        // method never changes taroKolodas.
        if (currentFragment!=null) {currentFragment.removeSku();}

    }

    /**
     * Makes every notifyDataSetChanged discard and recreate all pages, which removeBundle relies
     * on to drop the banner.
     */
    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }

}

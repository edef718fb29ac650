/*
 * Promo page for the same card pager, selling one fixed product instead of a single deck. It takes
 * no position argument, uses its own layout and a fixed HTML title, and shows no price or
 * description from the shared list. A tap on the image or the price view starts the purchase.
 * While its view is built, it takes the pager adapter from its container so that deleteBundle can
 * ask that adapter to remove the banner.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.DBTaro;
import com.ixdetro.transurfingfree.new_billing.TransBillingManager;
import com.ixdetro.transurfingfree.views.adapters.TaroKolodaFragmentPagerAdapterTaro;
import com.ixdetro.transurfingfree.views.interfaces.TaroCardAdapter;

public class TaroCardFragmentBanner extends TaroCardFragment implements View.OnClickListener {

    /**
     * These fields hide the parent's fields of the same names. The parent's argNumber and
     * buttonPrice stay unset here, and this class overrides both getCardView and onClick.
     */
    TextView textView1;
    ImageView imageView;
    View view;
    TaroKolodaFragmentPagerAdapterTaro taroKolodaFragmentPagerAdapterTaro;
    DBTaro dbTaro;


    private int[] imgID = { R.drawable.taro_paradoks_mgnovenniy_rasklad, R.drawable.taro_obshchenie,
            R.drawable.taro_romb, R.drawable.taro_ptica_v_polete, R.drawable.taro_klyuch,
            R.drawable.taro_zerkalo, R.drawable.taro_keltskiy_krest};

    private CardView mCardView;

    public static TaroCardFragmentBanner newInstance(TaroKolodaFragmentPagerAdapterTaro taroKolodaFragmentPagerAdapterTaro) {
        return new TaroCardFragmentBanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is taken to be the hosting ViewPager, and its adapter must be a
        // TaroKolodaFragmentPagerAdapterTaro, or the cast throws.
        ViewPager viewPager = (ViewPager)container;
        taroKolodaFragmentPagerAdapterTaro = (TaroKolodaFragmentPagerAdapterTaro)viewPager.getAdapter();


        dbTaro = DBTaro.getInstance(getActivity());

        view = inflater.inflate(R.layout.fragment_taro_for_adapter_banner, container, false);

        mCardView = (CardView) view.findViewById(R.id.cardView);
        textView1 = view.findViewById(R.id.title);

        // Html.fromHtml renders the white and red font spans and the line break into one styled
        // title.
        textView1.setText(Html.fromHtml("<font color=#ffffff>ВСЕ РАСКЛАДЫ ТАРО<br>С </font><font color=#e60000>50%</font> <font color=#ffffff>СКИДКОЙ</font> "
        ));

        imageView = view.findViewById(R.id.koloda);

        mCardView.setMaxCardElevation(mCardView.getCardElevation()
                * TaroCardAdapter.MAX_ELEVATION_FACTOR);

        imageView.setOnClickListener(this);
        // The price view is only looked up to attach the listener and is not kept in a field.
        view.findViewById(R.id.price).setOnClickListener(this);

        return view;

    }

    @Override
    public CardView getCardView() {
        return mCardView;
    }

    /*
     * BUY
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.koloda:
            case R.id.price:
                // Both taps start the same fixed in-app product, whatever pager position the
                // banner sits at.
                TransBillingManager.getInstance().initiatePurchaseFlow(getActivity(), "com.ixdetro.transurfingfree.alltaro", null, "inapp");
                break;
        }
    }

    /**
     * Works only after onCreateView, because the adapter reference is set there.
     */
    public void deleteBundle(){
        taroKolodaFragmentPagerAdapterTaro.removeBundle();
    }
}

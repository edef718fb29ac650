/*
 * Shows one card of a paged list of decks, picked by the position stored in its arguments. The
 * image comes from the local drawable table, and the title, description and price come from the
 * static list that TaroNavigationFragment fills from the database. A tap on the image or the price
 * button reads the bought flag from the database. If the deck is not bought, it starts an in-app
 * purchase with the deck's key; otherwise it opens TaroShowKolodaActivity for that deck. removeSku
 * hides the price and marks the list entry bought.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.DBTaro;
import com.ixdetro.transurfingfree.new_billing.TransBillingManager;
import com.ixdetro.transurfingfree.views.activities.TaroShowKolodaActivity;
import com.ixdetro.transurfingfree.views.interfaces.TaroCardAdapter;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;

public class TaroCardFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    TextView textView1;
    TextView textView3;
    Button buttonPrice;
    int argNumber;
    ImageView imageView;
    View view;
    int purchased;
    DBTaro dbTaro;

    /**
     * One drawable per card position, indexed directly by argNumber, so only positions 0 to 6 have
     * an image and any other position throws when the view is built.
     */
    private int[] imgID = { R.drawable.taro_paradoks_mgnovenniy_rasklad, R.drawable.taro_obshchenie,
            R.drawable.taro_romb, R.drawable.taro_ptica_v_polete, R.drawable.taro_klyuch,
            R.drawable.taro_zerkalo, R.drawable.taro_keltskiy_krest};

    private CardView mCardView;

    /**
     * The position goes into the arguments bundle, so it is kept when the fragment is re-created;
     * onCreateView reads it back with 0 as the default.
     */
    public static TaroCardFragment newInstance(int sectionNumber) {
        TaroCardFragment taroCardFragment = new TaroCardFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber );
        taroCardFragment.setArguments(args);

        return taroCardFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        dbTaro = DBTaro.getInstance(getActivity());

        argNumber = getArguments().getInt(ARG_SECTION_NUMBER, 0);

        view = inflater.inflate(R.layout.fragment_taro_for_adapter, container, false);

        mCardView = (CardView) view.findViewById(R.id.cardView);
        textView1 = view.findViewById(R.id.title);
        buttonPrice = view.findViewById(R.id.price);
        textView3 = view.findViewById(R.id.description);

        imageView = view.findViewById(R.id.koloda);
        imageView.setImageResource(imgID[argNumber]);


        // Gives the card shadow room for elevations up to its current elevation multiplied by
        // TaroCardAdapter.MAX_ELEVATION_FACTOR.
        mCardView.setMaxCardElevation(mCardView.getCardElevation()
                * TaroCardAdapter.MAX_ELEVATION_FACTOR);

        textView1.setText(TaroNavigationFragment.taroKolodas.get(argNumber).getTitle());
        // A kupil value of 1 in the shared list means bought and hides the button. Any other value
        // shows the purchase label followed by the deck's price.
        if (TaroNavigationFragment.taroKolodas.get(argNumber).getKupil()!=1)
        buttonPrice.setText("Купить за "+TaroNavigationFragment.taroKolodas.get(argNumber).getPrice());
        else buttonPrice.setVisibility(View.GONE);
        textView3.setText(TaroNavigationFragment.taroKolodas.get(argNumber).getText());


        imageView.setOnClickListener(this);
        buttonPrice.setOnClickListener(this);

        return view;

    }

    public CardView getCardView() {
        return mCardView;
    }

    @Override
    public void onClick(View v) {
        // The image and the price button share this path. The bought flag is read fresh from the
        // database, not from the shared list used for the button.
        if (v.getId()==R.id.koloda ||v.getId()==R.id.price) {
            try {
                dbTaro.open();
                // The database row is one higher than the list position, so position 0 queries row
                // 1. If open or the query throws, purchased keeps its previous value, which starts
                // at 0.
                purchased = dbTaro.getTaroPurch(argNumber+1);
                dbTaro.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (purchased!=1) {
                YandexMetrica.reportEvent("Тап Купить таро");
                // The product key comes from the same list entry that supplied the title and
                // price, and the product type is a one-time in-app item.
                TransBillingManager.getInstance().initiatePurchaseFlow(getActivity(), TaroNavigationFragment.taroKolodas.get(argNumber).getPur_key(), null, "inapp");

            }
            else {
                buttonPrice.setVisibility(View.GONE);
                Intent bookTaro = new Intent(getActivity(), TaroShowKolodaActivity.class);
                YandexMetrica.reportEvent("Страница Таро", "{\"Открыть расклад\":\"Открыть расклад\"}");
                // The viewer receives the zero-based list position, not the database row, and the
                // title text as currently shown on the card.
                bookTaro.putExtra("id", argNumber);
                bookTaro.putExtra("title", textView1.getText().toString());
                String title = textView1.getText().toString();
                startActivity(bookTaro);
            }

        }


    }

    /**
     * Hides the price only if the view has been built. It also sets kupil to 1 in the shared list,
     * so a later onCreateView for this position hides the button as well.
     */
    public void removeSku(){
        if (buttonPrice!=null)
        buttonPrice.setVisibility(View.GONE);
        TaroNavigationFragment.taroKolodas.get(argNumber).setKupil(1);

    }
}

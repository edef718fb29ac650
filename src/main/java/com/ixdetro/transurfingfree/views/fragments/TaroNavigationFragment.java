/*
 * Hosts a pager of deck cards and a button that opens a bundled book in a reader. When its view is
 * created, it hides the activity's tab bar and loads every deck from the database into the static
 * taroKolodas list that the card fragments read. It then builds the pager adapter, a page counter
 * and a shadow transformer. The book is copied from assets into the cache directory and launched
 * in ActivityReader for a result. removeSku and deleteBunner forward purchase changes to the pager
 * adapter.
 */
package com.ixdetro.transurfingfree.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.TaroKoloda;
import com.ixdetro.transurfingfree.model.persistent.DBTaro;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.readerfolder.ActivityReader;
import com.ixdetro.transurfingfree.views.adapters.TaroKolodaFragmentPagerAdapterTaro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TaroNavigationFragment extends Fragment implements View.OnClickListener{

    int pageNumber;
    FrameLayout taroLayout;
    ViewPager.OnPageChangeListener onPageChangeListener;

    PreferencesManager preferencesManager;

    /**
     * Request code for the reader launch; the reader's result comes back tagged with it.
     */
    public static final int BUY_BOOKREQUES = 6677;

    private ViewPager mViewPager;

    private TaroKolodaFragmentPagerAdapterTaro mFragmentCardAdapter;
    private ShadowTransformer mFragmentCardShadowTransformer;

    private Button mButton;
    ViewPager viewPager;


    /**
     * Static so that card fragments can read deck data by position without holding this fragment.
     * It is reassigned each time initViews reads the database without an error.
     */
    public static ArrayList<TaroKoloda> taroKolodas;

    Context context;

    WebView webView;

    String bookPath;
    File file;


    public TaroNavigationFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for dpToPixels and the reader Intent, which both need a Context after attachment.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_taro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }


    public void initViews(View view){
        // The cache directory is where openReaderActivity looks for the book and where it stores
        // the copy.
        bookPath= getActivity().getCacheDir().getAbsolutePath();
        // The tab bar belongs to the hosting activity, so it is looked up through getActivity and
        // hidden.
        TabLayout tabLayout = getActivity().findViewById(R.id.tabLayout);
        tabLayout.setVisibility(View.GONE);
        taroLayout = view.findViewById(R.id.taro_ll);
        webView = view.findViewById(R.id.web);



        DBTaro dbHelper = DBTaro.getInstance(getActivity());
        try {
            dbHelper.open();
            // Must finish before the adapter is built, since the card fragments index this list by
            // position. On IOException, the database is closed and the list keeps whatever it held
            // before.
            taroKolodas = dbHelper.getAllKoloda();
            dbHelper.close();
        } catch (IOException ioe) {
            dbHelper.close();
        }

        final TextView page = view.findViewById(R.id.textfra);

        mViewPager = view.findViewById(R.id.viewPager);
        // The adapter receives 2 dp converted to pixels for this screen's density.
        mFragmentCardAdapter = new TaroKolodaFragmentPagerAdapterTaro(getChildFragmentManager(), dpToPixels(2, context));

        onPageChangeListener =  new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so selecting position 2 with 8 pages shows "3 из
                // 8". The counter changes only when a page is selected.
                pageNumber = position + 1;
                page.setText(pageNumber + " из " + mFragmentCardAdapter.getCount());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mViewPager.addOnPageChangeListener(onPageChangeListener);


        // The transformer takes both the pager and the adapter. Scaling is switched off, and the
        // transformer is installed after the adapter is set.
        mFragmentCardShadowTransformer = new ShadowTransformer(mViewPager, mFragmentCardAdapter);

        mViewPager.setAdapter(mFragmentCardAdapter);
        mFragmentCardShadowTransformer.enableScaling(false);
        mViewPager.setPageTransformer(false, mFragmentCardShadowTransformer);
        // Keeps one page on each side of the current page alive, so the neighbouring card
        // fragments stay built.
        mViewPager.setOffscreenPageLimit(1);

        Button mButton = view.findViewById(R.id.brief);
        mButton.setOnClickListener(this);

    }

    /**
     * Multiplies by the display density, so 2 dp at density 3.0 gives 6.0 px, returned as a float
     * without rounding.
     */
    public static float dpToPixels(int dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().density);
    }


    //READER

    public void openReaderActivity(){


            configFBReader();
            // The epub is copied from assets into the cache dir once. Later opens reuse the cached
            // file; a copy cut short by an I/O error is deleted, so the next open copies again.
            file = new File(bookPath, "101.epub");

            if(file.exists()){

                common();
            }
            else{
                InputStream aInput;
                OutputStream aOutput;

                try {
                    aInput = getActivity().getAssets().open("101.epub");
                } catch (IOException e) {
                    e.printStackTrace();
                    aInput = null;
                }
                String fileName = file.getAbsolutePath();

                aOutput = null;
                try {
                    aOutput = new FileOutputStream(fileName);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] aData = new byte[1024];
                int bytesRead = 0;

                try{
                    while ((bytesRead = aInput.read(aData)) > 0) {
                        aOutput.write(aData, 0, bytesRead);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                }


                try {
                    aOutput.flush();
                    aOutput.close();
                    aInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                }



                common();


            }

        }



        public void deleteBunner(){
            // The adapter owns the page list, so removing the banner page is left to its
            // removeBundle.
            mFragmentCardAdapter.removeBundle();
        }



        public void common(){

            Intent bookReader = new Intent(context, ActivityReader.class);

            // The reader gets a fixed book id and the full-book flag. startActivityForResult ties
            // its answer to BUY_BOOKREQUES.
            bookReader.putExtra("bookId", 77112029);
            bookReader.putExtra("isFull", true);
            startActivityForResult(bookReader, BUY_BOOKREQUES);
        }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brief:

                // The brief button is the only view this fragment listens to, and each tap runs
                // the copy check again.
                openReaderActivity();
                break;

        }

    }

    public void removeSku(String sku){

        // Forwards the purchased product key to the adapter, where the matching card page is
        // handled.
        mFragmentCardAdapter.removeSku(sku);

    }


    private void configFBReader() {

    }

}

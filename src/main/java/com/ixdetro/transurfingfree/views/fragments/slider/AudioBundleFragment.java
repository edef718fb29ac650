/*
 * Shows a slider page advertising the audiobook bundle: a header with a highlighted discount, a
 * footer line and an image loaded by Glide. newInstance stores the slide's image URL and jump
 * value in the arguments, and onViewCreated reads them back. The buy button then hands the jump
 * value to the billing manager as a one-time in-app purchase.
 */
package com.ixdetro.transurfingfree.views.fragments.slider;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Slider;
import com.ixdetro.transurfingfree.new_billing.TransBillingManager;
import com.ixdetro.transurfingfree.utils.ViewUtil;

public class AudioBundleFragment extends BaseSlideFragment {

    /**
     * Set in onViewCreated from the arguments; onTap reads this field rather than its parameter.
     */
    private String jumpValue;

    /**
     * The argument keys must match those read in onViewCreated; an instance made without this
     * method has no arguments to read.
     */
    public static AudioBundleFragment newInstance(Slider slider) {
        AudioBundleFragment fragment = new AudioBundleFragment();
        Bundle args = new Bundle();
        args.putString("url_img", slider.getImageUrl());
        args.putString("jump", slider.getJumpValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_slider_images_bundle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String url_img = args.getString("url_img");
        jumpValue = args.getString("jump");

        ImageView image = view.findViewById(R.id.image);
        TextView headerText = view.findViewById(R.id.textHeader);
        view.findViewById(R.id.buy).setOnClickListener(view1 -> onTap(1, jumpValue));

        TextView textFooter = view.findViewById(R.id.textFooter);
        textFooter.setText("*14 аудиокниг и все будущие новинки");

        // Html.fromHtml turns the font tags into colored spans, drawing the percentage in a
        // different color from the rest.
        headerText.setText(Html.fromHtml("<font color=#ffffff>ВСЕ АУДИОКНИГИ С </font>"
                + "<font color=#e60000>50%</font> <font color=#ffffff>СКИДКОЙ</font> "));

        int displayWidth = ViewUtil.getDisplaySize(getActivity()).getWidth();
        // Height follows the display width by a fixed factor: a 1080px-wide display gives 469px,
        // and Glide sizes the image to that box.
        int imageHeight = (int) (displayWidth * 0.434375F);
        ColorDrawable placeholderDrawable = new ColorDrawable(Color.parseColor("#DCDFE1"));

        @SuppressLint("CheckResult") RequestOptions myOptions = new RequestOptions()
                .placeholder(placeholderDrawable)
                .override(displayWidth, imageHeight);

        Glide.with(getActivity()).load(Uri.parse(url_img)).apply(myOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(image);
    }

    @Override
    void onTap(int jumpTypeId, String value) {
        // Both parameters are ignored; the purchase uses the stored jump value with the INAPP
        // product type.
        TransBillingManager.getInstance().initiatePurchaseFlow(getActivity(), jumpValue, null, BillingClient.SkuType.INAPP);
    }

    /**
     * Type 2 marks this page kind among the slide fragments.
     */
    public int getType() {
        return 2;
    }
}

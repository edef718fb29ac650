/*
 * Shows a plain slider image and, when the slide has a jump, opens the matching screen on tap.
 * newInstance stores the image URL, jump type and jump value in the arguments. onViewCreated loads
 * the image with Glide and attaches a click listener unless the jump type is the void type. onTap
 * turns the type into an intent (a book details screen, a browser view of a URL, or a book list
 * for a collection) and does nothing when no intent results.
 */
package com.ixdetro.transurfingfree.views.fragments.slider;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.model.data.Slider;
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;

public class ItemPlaceholderFragment extends BaseSlideFragment {

    /**
     * Unlike the bundle slides, this also stores the jump type, since the tap target depends on
     * it.
     */
    public static ItemPlaceholderFragment newInstance(Slider slider) {
        ItemPlaceholderFragment fragment = new ItemPlaceholderFragment();
        Bundle args = new Bundle();
        args.putString("url_img", slider.getImageUrl());
        args.putInt("jump_type", slider.getJumpTypeId());
        args.putString("jump", slider.getJumpValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_slider_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String url_img = args.getString("url_img");
        String jumpValue = args.getString("jump");
        int jumpTypeId = args.getInt("jump_type");

        ImageView image = view.findViewById(R.id.image);

        ViewUtil.getDisplaySize(getActivity()).getWidth();
        ColorDrawable placeholderDrawable = new ColorDrawable(Color.parseColor("#DCDFE1"));

        @SuppressLint("CheckResult") RequestOptions myOptions = new RequestOptions()
                .placeholder(placeholderDrawable)
                .fitCenter();

        Glide.with(getActivity()).load(url_img).apply(myOptions)
                .transition(DrawableTransitionOptions.withCrossFade()).into(image);

        // Slides with the void jump type get no listener, so tapping them does nothing.
        if (jumpTypeId != Slider.VOID_JUMP_TYPE_ID) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap(jumpTypeId, jumpValue);
                }
            });
        }

    }

    @Override
    void onTap(int jumpTypeId, String value) {
        Intent intent = null;
        // Types 1 and 3 need the value to be a decimal id such as "42"; any other value ignores
        // the tap.
        if (jumpTypeId == Slider.BOOK_JUMP_TYPE_ID) {
            try {
                intent = CurrentBookInfoActivity.getIntent(getActivity(), Integer.parseInt(value), false);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (jumpTypeId == Slider.URL_JUMP_TYPE_ID) {
            intent = new Intent(Intent.ACTION_VIEW);
            // Any activity that handles VIEW for this URI's scheme can respond.
            intent.setData(Uri.parse(value));
        } else if (jumpTypeId == Slider.COLLECTION_JUMP_TYPE_ID) {
            try {
                intent = ListBooksByOrderActivity.newIntent(getActivity(), OrderType.COLLECTION_ID, "Тест", "Тест", Integer.valueOf(value));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Unmatched types and failed parses leave intent null and skip the launch.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public int getType() {
        // Type 0 marks the plain image slide; the bundle slides return 1 and 2.
        return 0;
    }
}

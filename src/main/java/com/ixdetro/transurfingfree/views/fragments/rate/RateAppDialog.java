/*
 * Shows a rating dialog whose picture, texts and button follow the chosen star count, and acts on
 * that choice when the button is pressed. The rating bar writes into a ViewModel's LiveData, an
 * observer redraws the view from it, and the button handler reads the same value back. Low ratings
 * disable the rate banner and open a Zendesk support request, first asking for an e-mail if none
 * is stored. Higher ratings open the app's Play Store page and also disable the banner.
 */
package com.ixdetro.transurfingfree.views.fragments.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.TransurfingApplication;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;

import java.util.Arrays;
import java.util.Locale;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class RateAppDialog extends DialogFragment {

    private static final String TAG = "RateAppDialog";

    private Context mContext;
    private Button button_rate;
    private ImageView imageView;
    private TextView title;
    private TextView subTitle;
    private PreferencesManager preferencesManager;
    private RateViewModel rateViewModel;

    public static void show(FragmentManager fragmentManager) {
        RateAppDialog dialog = new RateAppDialog();
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title; the layout supplies its own title text.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The ViewModel is scoped to this fragment and is created here. DialogFragment calls this
        // before onCreateView, so the observer and listeners below find it set.
        rateViewModel = ViewModelProviders.of(this).get(RateViewModel.class);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate_app, container);
        AppCompatRatingBar ratingBar = view.findViewById(R.id.ratingBar);
        imageView = view.findViewById(R.id.imageView);
        title = view.findViewById(R.id.titleTextView);
        subTitle = view.findViewById(R.id.subTitleTextView);
        button_rate = view.findViewById(R.id.button_rate);
        button_rate.setOnClickListener(view1 -> {
            preferencesManager = new PreferencesManager(mContext);
            if (rateViewModel == null) return;
            Float rating = rateViewModel.currentRating.getValue();
            if (rating == null) return;
            // Ratings up to 3, such as 2 stars, take the support path. A rating of 0 does not
            // reach here through the button, because the observer disables the button at 0.
            if (rating <= 3) {
                preferencesManager.setBannerRateDisabled();
                // With a stored non-empty e-mail, the Zendesk request list opens directly with
                // device, Android and app-version fields. Otherwise EnterEmailDialog collects the
                // address and opens the list itself.
                if (!preferencesManager.getAuthorizedUserEmail().equals("")) {
                    CustomField deviceModel = new CustomField((long) 0, TransurfingApplication.getInstance().getDeviceName());
                    String androidVersion = String.format(Locale.US, "Android %s API %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
                    CustomField androidVersionCode = new CustomField((long) 1, androidVersion);
                    String versionApp = String.format(Locale.US, "Приложение %s", "3.7");
                    CustomField versionAppCode = new CustomField((long) 2, versionApp);
                    UiConfig requestActivityConfig = RequestActivity.builder()
                            .withRequestSubject(getString(R.string.zendesk_ticket_subject))
                            .withTags("android")
                            .withCustomFields(Arrays.asList(deviceModel, androidVersionCode, versionAppCode))
                            .config();
                    RequestListActivity.builder().show(requireActivity(), requestActivityConfig);
                } else {
                    // The e-mail dialog goes through the parent fragment's child manager, so this
                    // dialog must be hosted inside a parent fragment.
                    EnterEmailDialog.show(getParentFragment().getChildFragmentManager());
                }
                dismiss();
            } else if (rating <= 5) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixdetro.transurfingfree"));
                startActivity(browserIntent);
                preferencesManager.setBannerRateDisabled();
                dismiss();
            }
        });
        // postValue hands the new rating to the main thread, where the observer below redraws the
        // dialog.
        ratingBar.setOnRatingBarChangeListener((v, rating, fromUser) ->
                rateViewModel.currentRating.postValue(rating));
        // Observed with this fragment as lifecycle owner. The initial value 0 is delivered once
        // the fragment starts, so the dialog opens in its no-rating state with the button
        // disabled. Below 4, such as 3 stars, shows the complaint texts and the contact button; 4
        // and above shows thanks and the review button.
        rateViewModel.currentRating.observe(this, rating -> {
            if (rating == 0) {
                imageView.setImageResource(R.drawable.cat3);
                title.setText(R.string.dialog_rate_app_do_you_like_app);
                subTitle.setVisibility(View.GONE);
                button_rate.setText(R.string.dialog_rate_app_rate_this_app);
                button_rate.setEnabled(false);
            } else if (rating < 4) {
                imageView.setImageResource(R.drawable.cat1);
                title.setText(R.string.dialog_rate_app_what_is_wrong_title);
                subTitle.setText(R.string.dialog_rate_app_what_is_wrong_subtitle);
                subTitle.setVisibility(View.VISIBLE);
                button_rate.setText(R.string.dialog_rate_app_contact_developer);
                button_rate.setEnabled(true);
            } else {
                imageView.setImageResource(R.drawable.cat2);
                title.setText(R.string.dialog_rate_app_thank_you_title);
                subTitle.setText(R.string.dialog_rate_app_thank_you_subtitle);
                subTitle.setVisibility(View.VISIBLE);
                button_rate.setText(R.string.dialog_rate_app_leave_review);
                button_rate.setEnabled(true);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

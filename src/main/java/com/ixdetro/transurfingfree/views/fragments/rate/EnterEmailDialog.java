/*
 * Collects an e-mail address in an alert dialog. Once the address passes a format check, it is
 * stored in preferences and the Zendesk request list opens with a pre-filled ticket configuration.
 * onAttach saves the context that onCreateDialog and the click handler use. onCreateDialog builds
 * the dialog with an edit field and asks for the soft keyboard. onResume then replaces the
 * positive button's click handling so that invalid input keeps the dialog open.
 */
package com.ixdetro.transurfingfree.views.fragments.rate;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.TransurfingApplication;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zendesk.commonui.UiConfig;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class EnterEmailDialog extends DialogFragment {

    private static final String TAG = "EnterEmailDialog";

    /**
     * Set in onAttach; onCreateDialog and the positive-button handler both read it, so the
     * fragment must be attached first.
     */
    private Context mContext;
    private AppCompatEditText editText;
    private PreferencesManager preferencesManager;

    public static void show(FragmentManager fragmentManager) {
        EnterEmailDialog dialog = new EnterEmailDialog();
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = new AppCompatEditText(mContext);
        // Posting defers the focus and keyboard request until the field is attached to a window;
        // showSoftInput on a view not yet in a window can have no effect.
        editText.post(() -> requestToShowKeyboard(editText));
        // 24dp of padding on each side; at density 2.0 this is 48px.
        int padding = dpToPx(24, mContext);
        // The empty positive listener only makes the button appear; onResume replaces its click
        // handling.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_enter_email_title)
                .setView(editText, padding, padding, padding, padding)
                .setPositiveButton(R.string.dialog_enter_email_resume, (dialog1, which) -> {
                })
                .setNegativeButton(R.string.dialog_enter_email_cancel, (dialog1, which) -> dismiss())
                .create();
        // Asks for the keyboard when the dialog window gains focus, alongside the posted request.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            // The button is read here because the dialog is already shown by onResume. A listener
            // set directly on the button also skips the automatic dismiss a builder listener
            // triggers, so an invalid address leaves the dialog open.
            Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                Editable text = editText.getText();
                // Null or badly formed text shows a short toast and keeps the dialog up.
                if (text == null || !isEmailValid(text.toString())) {
                    Toast.makeText(mContext, "Введите корректный e-mail", Toast.LENGTH_SHORT).show();
                } else {
                    preferencesManager = new PreferencesManager(mContext);
                    preferencesManager.setAuthorizedUserEmail(text.toString());
                    // The custom fields use ids 0, 1 and 2. Locale.US keeps the digits ASCII, so
                    // release 10 with API 29 gives "Android 10 API 29".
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
                    dismiss();
                }
            });
        }
    }

    private void requestToShowKeyboard(AppCompatEditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Converts dp to pixels with the display metrics, truncating the float; for example, 24dp at
     * density 2.625 gives 63px.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isEmailValid(String email)
    {
        if(email == null)
            return false;
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();
    }

}

/*
 * Lets the user request a password reset for an email and passes that request to the host activity
 * through RestorePassDialogListener. newInstance stores an initial email in the arguments, and
 * onViewCreated prefills the field from it. The send and back buttons each dismiss the dialog and
 * call one listener method; send does so only when the device is online. The window is styled like
 * RegisterOrAuthorizationDialog: no title, placed near the top, the same width and a transparent
 * background.
 */
package com.ixdetro.transurfingfree.views.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.utils.AppUtil;
import com.ixdetro.transurfingfree.views.interfaces.RestorePassDialogListener;

public class RestorePassDialog extends DialogFragment {

    /**
     * Argument key for the email that prefills the field.
     */
    public static final String EMAIL_TAG = "email";

    private EditText mEditTextEmail;
    private RestorePassDialogListener mListener;

    /**
     * Only builds the fragment; the caller must still show it.
     */
    public static RestorePassDialog newInstance(String email) {
        RestorePassDialog dialog = new RestorePassDialog();
        Bundle arg = new Bundle();
        arg.putString(EMAIL_TAG, email);
        dialog.setArguments(arg);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (RestorePassDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement RestorePassDialogListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the fragment sets the content view, which
        // happens after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        wmlp.y = getResources().getDimensionPixelSize(R.dimen.dimen_39);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_restore_password, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTextEmail = view.findViewById(R.id.editTextEmail);

        int colorGrey = ContextCompat.getColor(getActivity(), R.color.colorGrey);
        mEditTextEmail.getBackground().setColorFilter(colorGrey, PorterDuff.Mode.SRC_ATOP);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key and a null email both read as "", so newInstance(null) gives an empty
            // field.
            String email = arguments.getString(EMAIL_TAG, "");
            mEditTextEmail.setText(email);
            mEditTextEmail.setSelection(email.length());
        }

        view.findViewById(R.id.btnRestorePurchases).setOnClickListener(new OnClickRestorePasswordListener());
        view.findViewById(R.id.imageBack).setOnClickListener(new OnClickBackListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Reuses the width dimension of RegisterOrAuthorizationDialog and reapplies it on
            // every resume.
            int width = getResources().getDimensionPixelSize(R.dimen.dialog_register_or_authorization_width);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    class OnClickRestorePasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (AppUtil.deviseIsOnline(getActivity())) {
                // The dialog is dismissed before the listener call, but the fragment removal
                // completes later, so mListener is still set on the next line.
                dismiss();
                // The email is sent as typed, with no format check, unlike the registration path.
                mListener.onClickRestorePass(mEditTextEmail.getText().toString());
            } else {
                Toast.makeText(getActivity(), getString(R.string.text_69), Toast.LENGTH_LONG).show();
            }
        }
    }

    class OnClickBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            mListener.restorePassOnClickBack();
        }
    }

}

/*
 * Collects an email and password and hands them to the host activity to log in, register, restore
 * a password or skip registration. showDialog packs the skip flag into the arguments,
 * onCreateDialog and onResume shape the window, and onViewCreated reads the flag and wires the
 * inner click listeners. Once its checks pass, each listener dismisses the dialog and calls one
 * method of the activity, which onAttach casts to RegisterOrAuthorizationDialogListener and
 * onDetach clears.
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
import com.ixdetro.transurfingfree.utils.ViewUtil;
import com.ixdetro.transurfingfree.views.fragments.rate.EnterEmailDialog;
import com.ixdetro.transurfingfree.views.interfaces.RegisterOrAuthorizationDialogListener;

public class RegisterOrAuthorizationDialog extends DialogFragment {

    /**
     * Argument key for the flag that decides whether the skip-registration button and its
     * separator are shown.
     */
    private static final String SHOW_BUTTON_SKIP_REGISTRATION_TAG = "show_button_skip_registration";

    private EditText mEditTextEmail;
    private EditText mEditTextPass;
    private RegisterOrAuthorizationDialogListener mListener;

    public static void showDialog(Activity activity, boolean showButtonSkipRegistration) {
        RegisterOrAuthorizationDialog dialog = new RegisterOrAuthorizationDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_BUTTON_SKIP_REGISTRATION_TAG, showButtonSkipRegistration);
        dialog.setArguments(bundle);
        // The fragment class name serves as the tag in the activity's fragment manager.
        dialog.show(activity.getFragmentManager(), RegisterOrAuthorizationDialog.class.getName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (RegisterOrAuthorizationDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement RegisterOrAuthorizationDialogListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the content view is set, which the fragment
        // does after this method returns. Removing the title leaves only the inflated layout.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the window do not close the dialog, but the back key still cancels it, and
        // then no listener method is called.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP;
        // With top gravity, y is the offset in pixels from the top of the screen.
        wmlp.y = getResources().getDimensionPixelSize(R.dimen.dimen_39);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width comes from a dimension resource and is reapplied on every resume, while
            // the height wraps the layout.
            int width = getResources().getDimensionPixelSize(R.dimen.dialog_register_or_authorization_width);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_register_or_authorization, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments are expected to come from showDialog. A missing key reads as false, which
        // hides the skip button.
        boolean showButtonSkipRegistration = bundle.getBoolean(SHOW_BUTTON_SKIP_REGISTRATION_TAG);

        mEditTextEmail = view.findViewById(R.id.editTextEmail);
        mEditTextPass = view.findViewById(R.id.editTextPass);

        int colorGrey = ContextCompat.getColor(getActivity(), R.color.colorGrey);

        // SRC_ATOP tints the drawn parts of each field's background grey and leaves transparent
        // areas untouched.
        mEditTextEmail.getBackground().setColorFilter(colorGrey, PorterDuff.Mode.SRC_ATOP);
        mEditTextPass.getBackground().setColorFilter(colorGrey, PorterDuff.Mode.SRC_ATOP);

        view.findViewById(R.id.btnRegister).setOnClickListener(new OnClickRegisterUserListener());
        view.findViewById(R.id.btnAuthorization).setOnClickListener(new OnClickLoginUserListener());
        view.findViewById(R.id.textRestorePassword).setOnClickListener(new OnClickRestorePasswordListener());
        view.findViewById(R.id.imageClose).setOnClickListener(new OnClickCloseListener());

        if (showButtonSkipRegistration) {
            // The skip button and the close icon share one listener, so both report
            // clickSkipRegistration.
            view.findViewById(R.id.btnSkipRegistration).setOnClickListener(new OnClickCloseListener());
        } else {
            view.findViewById(R.id.separator).setVisibility(View.GONE);
            view.findViewById(R.id.btnSkipRegistration).setVisibility(View.GONE);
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
            // dismiss() runs first, but the removal is a fragment transaction that completes
            // later, so mListener is still set on the next line.
            dismiss();
            mListener.showDialogRestorePassword(mEditTextEmail.getText().toString());
        }
    }

    class OnClickLoginUserListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Login checks only connectivity; the email and password go to the listener as typed,
            // even when empty.
            if (AppUtil.deviseIsOnline(getActivity())) {
                dismiss();
                mListener.loginUser(mEditTextEmail.getText().toString(), mEditTextPass.getText().toString());
            } else {
                Toast.makeText(getActivity(), getString(R.string.text_69), Toast.LENGTH_LONG).show();
            }
        }
    }

    class OnClickRegisterUserListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (AppUtil.deviseIsOnline(getActivity())) {
                String email = mEditTextEmail.getText().toString();
                if (EnterEmailDialog.isEmailValid(email)) {
                    // The password needs at least 6 characters. For example, "12345" (length 5)
                    // shows the toast and keeps the dialog open, while "123456" passes.
                    if (mEditTextPass.getText().toString().length() >= 6) {
                        // Here the listener is called before dismiss(), the reverse of the login
                        // and restore paths.
                        mListener.registerNewUser(email, mEditTextPass.getText().toString());
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), "Пароль должен быть минимум 6 знаков", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An email rejected by EnterEmailDialog.isEmailValid shows a toast and leaves
                    // the dialog open for correction.
                    ViewUtil.showToast(getActivity(), R.string.text_87);
                }
            } else {
                ViewUtil.showToast(getActivity(), R.string.text_69);
            }
        }
    }

    class OnClickCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            mListener.clickSkipRegistration();
        }
    }
}

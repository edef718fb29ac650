/*
 * Asks the user to confirm sign-out and, on a yes, calls signOut on the host activity. The
 * activity must implement RegisterOrAuthorizationDialogListener, the same interface
 * RegisterOrAuthorizationDialog uses. The listener is bound in onAttach and dropped in onDetach.
 */
package com.ixdetro.transurfingfree.views.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.views.interfaces.RegisterOrAuthorizationDialogListener;

public class QuestionSignOutDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private RegisterOrAuthorizationDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (RegisterOrAuthorizationDialogListener) activity;
        } catch (ClassCastException e) {
            // Replaces the bare cast failure with a message naming the interface the activity
            // lacks.
            throw new ClassCastException("Activity must implement RegisterOrAuthorizationDialogListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage(R.string.text_24);
        ad.setPositiveButton(R.string.text_25, this);
        ad.setNegativeButton(R.string.text_26, this);
        return ad.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; the negative one just lets the alert dialog close.
        if (which == Dialog.BUTTON_POSITIVE){
            mListener.signOut();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}

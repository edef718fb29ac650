/*
 * Asks the user a yes/no question about saving and reports only a yes answer to the host activity.
 * The activity is cast to QuestionSaveFragmentDialogListener in onAttach, so the listener is set
 * before any button can be clicked, and it is cleared again in onDetach.
 */
package com.ixdetro.transurfingfree.views.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.views.interfaces.QuestionSaveFragmentDialogListener;

public class QuestionSaveFragmentDialog extends DialogFragment implements DialogInterface.OnClickListener{

    private QuestionSaveFragmentDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (QuestionSaveFragmentDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface, so a host activity without it
            // fails as soon as the dialog attaches.
            throw new ClassCastException("Activity must implement QuestionSaveFragmentDialogListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.text_84, this)
                .setNegativeButton(R.string.text_83, this)
                .setMessage(R.string.text_82).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button has no branch here because the alert dialog closes itself after any
        // button press.
        if (which == DialogInterface.BUTTON_POSITIVE){
            mListener.onClickYesSaveFragment();

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}

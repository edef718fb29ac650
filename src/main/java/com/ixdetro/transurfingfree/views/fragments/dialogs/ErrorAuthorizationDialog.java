/*
 * Shows a message dialog with a single neutral button that closes it. Nothing is reported back to
 * the host activity, so showing it has no other effect.
 */
package com.ixdetro.transurfingfree.views.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.ixdetro.transurfingfree.R;

public class ErrorAuthorizationDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setMessage(R.string.text_80);
        ad.setNeutralButton(R.string.text_81, this);
        return ad.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dismiss() removes this fragment from its manager as well as closing the dialog window.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}

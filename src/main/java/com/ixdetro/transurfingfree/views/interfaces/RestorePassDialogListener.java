/*
 * Callbacks from a password-restore dialog: go back, or restore for an email.
 */
package com.ixdetro.transurfingfree.views.interfaces;

public interface RestorePassDialogListener {

    void restorePassOnClickBack();
    void onClickRestorePass(String email);
}

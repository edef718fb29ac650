/*
 * Callbacks through which an account dialog passes credentials to its host for login or
 * registration, asks for password restore, signs out, closes or skips.
 */
package com.ixdetro.transurfingfree.views.interfaces;

public interface RegisterOrAuthorizationDialogListener {
    void signOut();
    void loginUser(String login, String password);
    void registerNewUser(String email, String password);
    void showDialogRestorePassword(String email);
    void clickCloseRegistration();
    void clickSkipRegistration();
}

/*
 * Runs account tasks for the UI on the IntentService worker thread. A caller builds the Intent
 * with getIntent, and onHandleIntent picks a branch by task id. Each branch except temp
 * registration calls ServiceClient, and each handled task reports back through
 * sendMessageToActivity as a broadcast carrying the task id, a result code and a message. A
 * successful registration or login is first written to PreferencesManager through
 * saveInPreferencesAuthorizedUserData, and the email is then saved into an OwlyPanelProfile.
 */
package com.ixdetro.transurfingfree.handlers;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.apidemo.custom.enums.ProfileFields;
import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.transurfingfree.model.data.JsonResult;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.AppUtil;

public class RegisterAuthorizationRestoreUserService extends IntentService {

    /**
     * onHandleIntent compares the task id against these values; any other id falls through every
     * branch, and no broadcast is sent.
     */
    public static final int REGISTER_TEMP_USER_TASK_ID = 1;
    public static final int REGISTER_NEW_USER_TASK_ID = 2;
    public static final int RESTORE_PASSWORD_TASK_ID = 3;
    public static final int AUTHORIZATION_USER_TASK_ID = 4;

    /**
     * The same extra keys are used on the incoming Intent and on the outgoing broadcast.
     */
    public static final String RESULT_ID_TAG = "result_id";
    public static final String TASK_ID_TAG = "task_id";
    public static final String USER_EMAIL_TAG = "email";
    public static final String USER_PASS_TAG = "pass";
    public static final String MESSAGE_TAG = "message";

    /**
     * These are this service's own codes in the RESULT_ID_TAG extra; they differ from
     * Activity.RESULT_OK, which is -1, so receivers must compare against these constants.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;

    /**
     * Receivers must register for this exact action string to get results.
     */
    public static final String BROADCAST_ACTION_TAG = "com.ixdetro.transurfingfree.RegisterAuthorizationRestoreUserService";

    /**
     * Assigned at the start of each onHandleIntent; saveInPreferencesAuthorizedUserData depends on
     * it having been set there first.
     */
    private PreferencesManager mPreferencesManager;

    /**
     * email and pass may be null for tasks that do not read them: restore reads only the email,
     * and temp registration reads neither.
     */
    public static Intent getIntent(Context context, int taskId, String email, String pass) {
        Intent intent = new Intent(context, RegisterAuthorizationRestoreUserService.class);
        intent.putExtra(TASK_ID_TAG, taskId);
        intent.putExtra(USER_EMAIL_TAG, email);
        intent.putExtra(USER_PASS_TAG, pass);
        return intent;
    }

    public RegisterAuthorizationRestoreUserService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor lets the system create the service; the class name becomes the
     * IntentService worker name.
     */
    public RegisterAuthorizationRestoreUserService() {
        super(RegisterAuthorizationRestoreUserService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mPreferencesManager = new PreferencesManager(this);
        // When the task id extra is missing, the default makes the service report temp-user
        // registration as successful.
        int taskId = intent.getIntExtra(TASK_ID_TAG, REGISTER_TEMP_USER_TASK_ID);

        if (taskId == REGISTER_TEMP_USER_TASK_ID) {
            // No network call is made here; success is reported at once.
            sendMessageToActivity(REGISTER_TEMP_USER_TASK_ID, RESULT_OK, "", this);
        } else if (taskId == REGISTER_NEW_USER_TASK_ID) {
            String email = intent.getStringExtra(USER_EMAIL_TAG);
            String pass = intent.getStringExtra(USER_PASS_TAG);
            // Only the hashed password is sent; the stored user hash goes along with it.
            String passHash = AppUtil.stringToMd5(pass);
            String userHash = mPreferencesManager.getUserHash();

            JsonResult result = ServiceClient.registerNewUser(email, passHash, userHash);
            if (result.isResultIsSuccess()) {
                // Preferences are written before the broadcast, so a receiver that reads
                // PreferencesManager on RESULT_OK already sees the new email and hash.
                saveInPreferencesAuthorizedUserData(email, result.getNewUserHash());
                sendMessageToActivity(REGISTER_NEW_USER_TASK_ID, RESULT_OK, "", this);

                new OwlyPanelProfile.Builder()
                        .setField(ProfileFields.email, email)
                        .save();
            } else {
                // Registration errors pass through JsonParser.errorReg, while login errors pass
                // the server message unchanged.
                sendMessageToActivity(REGISTER_NEW_USER_TASK_ID, RESULT_ERROR, JsonParser.errorReg(result.getMessage()), this);
            }
        } else if (taskId == RESTORE_PASSWORD_TASK_ID) {
            String email = intent.getStringExtra(USER_EMAIL_TAG);
            JsonResult result = ServiceClient.restorePass(email);
            if (result.isResultIsSuccess()) {
                sendMessageToActivity(RESTORE_PASSWORD_TASK_ID, RESULT_OK, "", this);
            } else {
                // A failed restore carries an empty message.
                sendMessageToActivity(RESTORE_PASSWORD_TASK_ID, RESULT_ERROR, "", this);
            }
        } else if (taskId == AUTHORIZATION_USER_TASK_ID) {
            String email = intent.getStringExtra(USER_EMAIL_TAG);
            String pass = intent.getStringExtra(USER_PASS_TAG);
            String passHash = AppUtil.stringToMd5(pass);

            JsonResult result = ServiceClient.authorizationUser(email, passHash);
            if (result.isResultIsSuccess()) {
                saveInPreferencesAuthorizedUserData(email, result.getNewUserHash());
                sendMessageToActivity(AUTHORIZATION_USER_TASK_ID, RESULT_OK, "", this);

                new OwlyPanelProfile.Builder()
                        .setField(ProfileFields.email, email)
                        .save();
            } else {
                sendMessageToActivity(AUTHORIZATION_USER_TASK_ID, RESULT_ERROR, result.getMessage(), this);
            }
        }
    }

    /**
     * The value passed as newUserId is stored as the user hash.
     */
    public void saveInPreferencesAuthorizedUserData(String email, String newUserId) {
        mPreferencesManager.setUserIsLogged(true);
        mPreferencesManager.setAuthorizedUserEmail(email);
        mPreferencesManager.setUserHash(newUserId);
    }

    public void sendMessageToActivity(int taskId, int resultId, String message, Context context) {
        Intent intent = new Intent(BROADCAST_ACTION_TAG);
        intent.putExtra(TASK_ID_TAG, taskId);
        intent.putExtra(RESULT_ID_TAG, resultId);
        intent.putExtra(MESSAGE_TAG, message);
        sendBroadcast(intent);
    }
}

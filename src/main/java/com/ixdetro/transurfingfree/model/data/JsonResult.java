/*
 * Result with a success flag, a new hash and a message, with no setters to change them later; the
 * shorter constructors fill both strings with "", and the no-argument one also reports failure.
 */
package com.ixdetro.transurfingfree.model.data;

public class JsonResult {
    private boolean mResultIsSuccess;
    private String mNewHash;
    private String mMessage;

    public JsonResult(boolean resultIsSuccess, String newUserHash, String message){
        mResultIsSuccess = resultIsSuccess;
        mNewHash = newUserHash;
        mMessage = message;
    }

    public JsonResult(){
        this(false, "", "");
    }

    public JsonResult(boolean success){
        this(success, "", "");
    }

    public boolean isResultIsSuccess() {
        return mResultIsSuccess;
    }

    public String getNewUserHash() {
        return mNewHash;
    }

    public String getMessage() {
        return mMessage;
    }
}

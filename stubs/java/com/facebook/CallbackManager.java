/*
 * Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager): turns the login
 * screen's activity result into success, cancel or error for the registered callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Reads the outcome from plain user_id and error string extras, unlike the Facebook SDK's own
     * login result; RESULT_OK without a user id counts as cancel.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
        Log.d("FacebookSdk", "login result " + resultCode + " user " + userId + " error " + error);
        if (error != null) {
            loginCallback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && userId != null) {
            AccessToken token = new AccessToken(userId);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}

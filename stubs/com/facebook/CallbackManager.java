// Stand-in for the Facebook SDK's callback manager (a sign-in service, not rebuilt here): turns the
// sign-in screen's activity result into the current token and a call of the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Date;

public class CallbackManager {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_EXPIRES = "expires";

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = loginCallback;
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (resultCode == Activity.RESULT_OK && token != null && userId != null && data.hasExtra(EXTRA_EXPIRES)) {
            AccessToken accessToken = new AccessToken(token, userId, new Date(data.getLongExtra(EXTRA_EXPIRES, 0)));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Sign-in failed with result " + resultCode));
        }
        return true;
    }
}

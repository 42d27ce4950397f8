// Stand-in for the Facebook SDK's LoginManager: login succeeds at once with a random token and a
// random numeric user id, made once on the device and kept in a SharedPreferences file of its own,
// so a returning user logs in as the same Facebook user; logging out clears the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static final String PREFS_NAME = "facebook_stand_in";
    private static final String TOKEN_KEY = "token";
    private static final String USER_ID_KEY = "user_id";

    private final Random random = new Random();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN_KEY, null);
        String userId = prefs.getString(USER_ID_KEY, null);
        if (token == null || userId == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            // A 15-digit id, like Facebook's numeric user ids.
            userId = String.valueOf(100000000000000L + (random.nextLong() >>> 1) % 900000000000000L);
            prefs.edit().putString(TOKEN_KEY, token).putString(USER_ID_KEY, userId).commit();
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

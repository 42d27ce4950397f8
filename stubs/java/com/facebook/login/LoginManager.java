// Stand-in for the Facebook SDK's LoginManager: login succeeds at once with a random token and a
// random numeric user id made on the device; logging out clears the current token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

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
        String token = UUID.randomUUID().toString().replace("-", "");
        // A 15-digit id, like Facebook's numeric user ids.
        String userId = String.valueOf(100000000000000L + (random.nextLong() >>> 1) % 900000000000000L);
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

// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: the user of this device is
// signed in to Facebook, so a login grants the asked permissions at once, with a new token for
// that user, as the SDK would after its dialog; logOut drops the token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.DeviceUser;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                DeviceUser.id(activity), permissions);
        AccessToken.setCurrentAccessToken(token);
        FacebookSdk.record("login " + permissions);
        if (callback != null) {
            FacebookSdk.post(() -> callback.onSuccess(new LoginResult()));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: the request is
// recorded and reported sent.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Never cancels or fails.
     */
    public void show(GameRequestContent content) {
        FacebookSdk.record("game request: " + content.getMessage());
        if (callback != null) {
            FacebookSdk.post(() -> callback.onSuccess(new Result()));
        }
    }

    /**
     * Lacks the SDK's request id and recipients.
     */
    public static final class Result {
    }
}

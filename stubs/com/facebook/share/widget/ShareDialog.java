// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: the shared link is
// recorded and reported posted.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Opens no dialog; success comes without the user confirming, never cancel or error.
     */
    public void show(ShareLinkContent content) {
        FacebookSdk.record("share: " + content);
        if (callback != null) {
            FacebookSdk.post(() -> callback.onSuccess(new Sharer.Result()));
        }
    }
}

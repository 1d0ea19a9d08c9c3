/*
 * Receives lifecycle events, save results and error messages from the avatar picker dialog.
 */
package com.galrelio.multiplayer.dialogs.avatar;

public interface IChangeAvatarCallBack {
    public void onShow();
    public void onDismiss();
    public void onAvatarChanged(String avatarId);
    public void onCancel();
    public void onError(String errorMessage);
}

/*
 * Shows an avatar picker dialog with a preview, a grid of bundled avatars, an optional Facebook
 * picture button, and Save and Cancel buttons. showDialog builds a Dialog subclass whose onCreate
 * wires every view, and listeners report back through IChangeAvatarCallBack. Save either stores
 * the Facebook picture URL in default shared preferences, or sends the chosen grid avatar's id to
 * the server through RestRequestsManager and stores it once the reply succeeds. The dialog and the
 * Facebook flag are static, and so are the grid's selected position and highlighted views, which
 * AvatarImageAdapter holds. As a result, getDialog and close only reach the dialog created last.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.lormeren.smartlayout.SmartLayout;
import com.lormeren.ui.smartlayout.SmartLayoutButton;
import com.lormeren.ui.smartlayout.SmartLayoutGridView;
import com.lormeren.ui.smartlayout.SmartLayoutImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.facebook.FacebookUser;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.tranca.R;
import com.galrelio.util.DialogMakerAuxView;
import com.galrelio.util.ImmersiveUtil;

public class ChangeAvatarManager {
    /**
     * Overwritten on every showDialog call, so only the newest dialog is kept here, and it stays
     * null until the first call.
     */
    private static Dialog dialog;
    /**
     * Used only inside the Save request's reply handler, to parse the body into a DefaultResponse.
     */
    private static final Gson gson = new GsonBuilder().create();
    /**
     * Static, and reset each time showDialog opens a new dialog. The Facebook button
     * sets it, a grid pick clears it, and Save clears it after use. While it is true, Save stores
     * the Facebook picture instead of calling the server.
     */
    private static boolean hasFacebookPictureSelected = false;

    /**
     * The context is cast to Activity right away, so a non-Activity context throws
     * ClassCastException. The activity is needed later for runOnUiThread and the MainMenu button
     * guards.
     */
    public static void showDialog(final Context context, final IChangeAvatarCallBack callBack){
        final Activity currentActivity = (Activity) context;
        // Cleared here so a Facebook pick left from an earlier dialog cannot change what this
        // dialog's Save does.
        hasFacebookPictureSelected = false;
        final View contentView = View.inflate(context, R.layout.dialog_change_avatar, null);
        final View dialogView = contentView;

        // All view setup lives in onCreate, which Dialog runs when it is first shown, so views are
        // looked up and listeners attached only at that point.
        dialog = new Dialog(context, R.style.DialogMakerTheme){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // A ColorDrawable of 0 is fully transparent, so only the inflated layout's own
                // drawing is visible.
                this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
				SmartLayoutImageView playerAvatarPreview = (SmartLayoutImageView) dialogView.findViewById(R.id.playerAvatar);
                playerAvatarPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);

                SmartLayoutGridView smartGridView = (SmartLayoutGridView) dialogView.findViewById(R.id.gridview);
                // Column width and both spacings come from dimension resources passed through
                // SmartLayout.convertSizeValue with the display metrics. The cast then truncates
                // each result to whole pixels.
                smartGridView.setColumnWidth((int) SmartLayout.convertSizeValue(
                        context.getResources().getDisplayMetrics(),
                        context.getResources().getDimension(R.dimen.avatar_grid_view_column_width)
                ));
                smartGridView.setHorizontalSpacing((int) SmartLayout.convertSizeValue(
                        context.getResources().getDisplayMetrics(),
                        context.getResources().getDimension(R.dimen.avatar_grid_view_horizontal_spacing)
                ));
                smartGridView.setVerticalSpacing((int) SmartLayout.convertSizeValue(
                        context.getResources().getDisplayMetrics(),
                        context.getResources().getDimension(R.dimen.avatar_grid_view_vertical_spacing)
                ));

                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

                SmartLayoutButton buttonSelectFBPicture = (SmartLayoutButton) dialogView.findViewById(R.id.buttonSelectFBPicture);
                // With a Facebook login, the preview uses a saved Facebook picture URL if one is
                // stored. Otherwise it uses the profile avatar, or, when that is empty, the
                // picture id saved in preferences.
                if(LoginSavedManager.INSTANCE.hasLoginFacebook(context)){
                    if(sharedPrefs.contains("fbUserPictureUrl")){
                        String fbUser = sharedPrefs.getString("fbUserPictureUrl", "");
                        playerAvatarPreview.setImageUrl(fbUser);
                    } else{
                        //set the user picture
                        final SharedPreferences sharedPrefs_onlogin = PreferenceManager.getDefaultSharedPreferences(currentActivity);

                        if(PlayerProfile.INSTANCE.getAvatar().isEmpty()){
                            if(sharedPrefs_onlogin.contains(AvatarManager.SHARED_PREFS_USER_PICTURE_ID)){
                                String userPicture = sharedPrefs_onlogin.getString(AvatarManager.SHARED_PREFS_USER_PICTURE_ID, "");
                                if(!userPicture.isEmpty()){
                                    // A non-negative result is shown as a bundled drawable; any
                                    // negative result makes the same string load as an image URL
                                    // instead.
                                    int idResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(userPicture);

                                    if(idResource >= 0){
                                        playerAvatarPreview.setImageResource(idResource);
                                    } else {
                                        if(idResource < 0){
                                            playerAvatarPreview.setImageUrl(userPicture);
                                        }
                                    }
                                }
                            }
                        } else{
                            int idResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());

                            if(idResource >= 0) {
                                playerAvatarPreview.setImageResource(idResource);
                            } else{
                                if(idResource < 0){
                                    playerAvatarPreview.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
                                }
                            }
                        }
                    }
                    // The Facebook button appears only when a Facebook login is saved; the else
                    // branch hides it with GONE.
                    buttonSelectFBPicture.setVisibility(View.VISIBLE);

                    buttonSelectFBPicture.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button handler uses this guard: it ignores clicks while
                            // MainMenu reports a new window requested or the activity is
                            // finishing. The guarded work is wrapped in hasButtonClicked and
                            // hasButtonReleased.
                            if(!MainMenu.isRequestedNewWindow(currentActivity) && currentActivity != null && !currentActivity.isFinishing()){
                                MainMenu.hasButtonClicked();
                                FacebookUser fbUser = FacebookManager.instance().getUser();
                                if(fbUser != null){
                                    String fbUserPicture = fbUser.getFacebookProfilePictureURL();
                                    // An empty URL counts as failure: it reports an error and
                                    // clears the flag, so Save falls back to the grid choice.
                                    if(!fbUserPicture.isEmpty()){
                                        playerAvatarPreview.setImageUrl(fbUserPicture);
                                        // Only the preview changes here; nothing is saved until
                                        // Save reads this flag.
                                        hasFacebookPictureSelected = true;
                                    } else {
                                        if(callBack != null) {
                                            callBack.onError(context.getString(R.string.cant_communicate_server));
                                        }
                                        hasFacebookPictureSelected = false;
                                    }
                                } else {
                                    if(callBack != null) {
                                        callBack.onError(context.getString(R.string.cant_communicate_server));
                                    }
                                    hasFacebookPictureSelected = false;
                                }
                                MainMenu.hasButtonReleased(currentActivity);
                            }
                        }
                    });
                } else {
					// Without a Facebook login, only the profile avatar decides the preview, with
					// the same drawable-or-URL rule and no preference fallback.
					int idResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());

					if(idResource >= 0) {
						playerAvatarPreview.setImageResource(idResource);
					} else{
						if(idResource < 0){
							playerAvatarPreview.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
						}
					}
                    buttonSelectFBPicture.setVisibility(View.GONE);
                }

                Button buttonOK = (Button) contentView.findViewById(R.id.button_save);
                buttonOK.setEnabled(true);

                GridView imageGrid = (GridView) contentView.findViewById(R.id.gridview);
                // Pixel sizes for each grid cell's image and padding, passed to the adapter.
                int dimImage = context.getResources().getDimensionPixelSize(R.dimen.image_dim);
                int dimPadding = context.getResources().getDimensionPixelSize(R.dimen.image_dim_padding);

                AvatarImageAdapter adapter = new AvatarImageAdapter(context, dimImage, dimPadding);
                adapter.notifyDataSetChanged();
                imageGrid.setAdapter(adapter);
                imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                        // Tapping the cell that is already selected returns early without clearing
                        // the Facebook flag. A Facebook pick therefore survives a tap on the
                        // highlighted cell.
                        if (AvatarImageAdapter.getPlayerAvatarPos() == position) {
                            return;
                        }

                        // Choosing a bundled avatar cancels any Facebook pick, so Save goes to the
                        // server path.
                        hasFacebookPictureSelected = false;
                        v.setBackgroundResource(R.drawable.image_border);
                        AvatarImageAdapter.setPlayerAvatarPos(position);
                        // Walks the adapter's static list of highlighted views from the end,
                        // clearing each background. The list is then reset to hold only the tapped
                        // view.
                        int i = AvatarImageAdapter.getPlayerAvatar().size() - 1;
                        while(i >= 0){
                            AvatarImageAdapter.getPlayerAvatar().get(i).setBackgroundDrawable(null);
                            i--;
                        }

                        AvatarImageAdapter.getPlayerAvatar().clear();
                        AvatarImageAdapter.getPlayerAvatar().add(v);
						playerAvatarPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The grid position indexes getLocalAvatarIdArray directly, so the
						// adapter's item order must match that array.
						playerAvatarPreview.setImageResource(AvatarManager.INSTANCE.getLocalAvatarIdArray()[position]);
                    }
                });

                // Preselects the grid cell of the current profile avatar by searching the id array
                // for its resource id. If the id is negative or not found, the adapter's stored
                // position is left unchanged.
                int idResource = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
                if(idResource >= 0){
                    for(int i = 0, c = AvatarManager.INSTANCE.getLocalAvatarIdArray().length; i < c; i++){
                        if(AvatarManager.INSTANCE.getLocalAvatarIdArray()[i] == idResource){
                            AvatarImageAdapter.setPlayerAvatarPos(i);
                            break;
                        }
                    }
                }

                buttonOK.setText(R.string.button_save);
                buttonOK.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if(!MainMenu.isRequestedNewWindow(currentActivity) && currentActivity != null && !currentActivity.isFinishing()){
                            MainMenu.hasButtonClicked();
                            // Facebook path: stores the picture URL in preferences only, with no
                            // server call, and reports an empty string as the avatar id.
                            if(hasFacebookPictureSelected){
                                FacebookUser fbUser = FacebookManager.instance().getUser();
                                if(fbUser != null){
                                    // The URL is read again from the current Facebook user rather
                                    // than from the preview.
                                    String fbUserPicture = fbUser.getFacebookProfilePictureURL();

                                    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                                    SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                                    prefsEditor.putString("fbUserPictureUrl", fbUserPicture);
                                    prefsEditor.apply();

                                    if(callBack != null) {
                                        callBack.onAvatarChanged("");
                                    }
                                    hasFacebookPictureSelected = false;
                                } else {
                                    if(callBack != null) {
                                        callBack.onError(context.getString(R.string.cant_communicate_server));
                                    }
                                    hasFacebookPictureSelected = false;
                                }
                            } else {
                                // Server path: the selected grid position is mapped to an avatar
                                // string. A null, empty or "-1" result is reported as an error and
                                // no request is sent.
                                final String avatar = AvatarManager.INSTANCE.getAvatarFromIdArrayPosition(AvatarImageAdapter.getPlayerAvatarPos());

                                if (avatar == null || avatar.isEmpty() || avatar.equals("-1")) {
                                    if(callBack != null) {
                                        callBack.onError(context.getString(R.string.cant_communicate_server));
                                    }
                                } else {
                                    // A missing platform user id returns early, so the shared
                                    // hasButtonReleased call at the end would be skipped; it is
                                    // called here instead.
                                    if (PlayerProfile.INSTANCE.getPlatformUserId() == null) {
                                        if(callBack != null) {
                                            callBack.onError(context.getString(R.string.cant_communicate_server));
                                        }
                                        MainMenu.hasButtonReleased(currentActivity);
                                        return;
                                    }

                                    //disable the button while the request is pending
                                    buttonOK.setEnabled(false);

                                    // Sends the avatar's numeric id with the platform user id and
                                    // auth token. Save stays disabled until the reply handler
                                    // re-enables it.
                                    RestRequestsManager.INSTANCE.doChangeAvatar(context, PlayerProfile.INSTANCE.getPlatformUserId(),
                                            AvatarManager.INSTANCE.getIdOfAvatar(avatar), PlayerProfile.INSTANCE.getSiteAuthToken(),
                                        new IRestResponse(){
                                            @Override
                                            public void onReceive(final boolean success, final String jsonResponse) {
                                                // The reply is posted to the UI thread before it
                                                // touches buttonOK or the callback.
                                                currentActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (success) {
                                                            // success only reports that the request went
                                                            // through; the parsed body's isSuccessful decides
                                                            // whether the change was accepted.
                                                            DefaultResponse response = gson.fromJson(jsonResponse, DefaultResponse.class);

                                                            if (response.isSuccessful()) {
                                                                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                                                                SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                                                                // Removing the Facebook URL matters because the next
                                                                // showDialog previews a stored Facebook URL before
                                                                // anything else. Without this, that preview would
                                                                // ignore the newly saved avatar.
                                                                prefsEditor.remove("fbUserPictureUrl");
                                                                prefsEditor.putString(AvatarManager.SHARED_PREFS_USER_PICTURE_ID, avatar);
                                                                prefsEditor.apply();

                                                                callBack.onAvatarChanged(avatar);
                                                            } else {
                                                                callBack.onError(response.getErrorMessage());
                                                            }
                                                        } else {
                                                            // A failed request reports the generic server error
                                                            // string rather than any message from the body.
                                                            callBack.onError(context.getResources().getString(R.string.error_server));
                                                        }

                                                        //re-enable the button once the server responded
                                                        buttonOK.setEnabled(true);
                                                    }
                                                });
                                            }
                                        });
                                }
                            }
                            // Runs right after the request is sent, not when the reply arrives.
                            MainMenu.hasButtonReleased(currentActivity);
                        }
                    }
                });

                Button buttonCancel = (Button) contentView.findViewById(R.id.button_cancel);
                buttonCancel.setText(R.string.cancel);
                contentView.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!MainMenu.isRequestedNewWindow(currentActivity) && currentActivity != null && !currentActivity.isFinishing()){
                            MainMenu.hasButtonClicked();
                            // Cancel re-enables Save and reports onCancel but does not dismiss the
                            // dialog itself.
                            buttonOK.setEnabled(true);

                            callBack.onCancel();
                            MainMenu.hasButtonReleased(currentActivity);
                        }
                    }
                });

                // A cancelable dialog also closes on back press; cancelling dismisses it, which
                // fires onDismiss.
                setCancelable(true);
                setContentView(contentView);
            }
        };

        // Runs after the window is shown: restores focusability, wires the aux view's close
        // action, then reports onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(dialog != null && dialog.getWindow() != null){
                    // Undoes the FLAG_NOT_FOCUSABLE set just before show, so the window gets focus
                    // only after it is on screen with the system UI already hidden.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }

                DialogMakerAuxView auxView = (DialogMakerAuxView)contentView.findViewById(R.id.auxView);
                // The aux view gets the dialog's content area and a close action that dismisses
                // the dialog, which in turn fires onDismiss.
                auxView.setReferencedView(contentView.findViewById(R.id.dialogChangeAvatarContent));
                auxView.setOnCloseEvent(currentActivity, new Runnable() {
                    public void run() {
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                });

                callBack.onShow();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Fires for every dismissal, whether from close, back press or the aux view's
                // close action.
                callBack.onDismiss();
            }
        });

        // These window calls must come before show, since the flag they set is cleared in the show
        // listener.
        ImmersiveUtil.hideSystemUI(dialog.getWindow());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Re-applies the decor view's current system UI flags unchanged.
        dialog.getWindow().getDecorView().setSystemUiVisibility(dialog.getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
    }

    /**
     * Returns null before the first showDialog, and otherwise the most recently created dialog,
     * even after it is dismissed.
     */
    public static Dialog getDialog(){
        return dialog;
    }

    /**
     * Does nothing if no dialog was ever created. cancel also dismisses, so the onDismiss callback
     * runs.
     */
    public static void close(){
        if(dialog != null){
            dialog.cancel();
        }
    }
}

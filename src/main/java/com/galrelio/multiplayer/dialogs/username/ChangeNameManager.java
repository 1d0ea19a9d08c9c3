/*
 * Lets a player who already has a player id change their nickname; a player without one is sent to
 * the login screen. The change runs in a DialogMaker dialog built from a key/value map. The map
 * pre-fills the current user name and adds a cancel button and a verify button. Once the dialog is
 * shown, a NicknameFilter is bound to its edit text, description text and extra button. The verify
 * button then triggers the filter's checks on that same filter instance.
 */
package com.galrelio.multiplayer.dialogs.username;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.galrelio.multiplayer.login.LoginSelect;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.player.NicknameFilter;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;

import java.util.HashMap;

public class ChangeNameManager {
    /**
     * Request code used when launching the login activity; the result is delivered to the calling
     * activity's onActivityResult.
     */
    private static final int CHANGE_USERNAME_REQUEST_CODE = 1;

    public static void changeUsername(final Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        if (GalrelioPlayerManager.INSTANCE.getPlayerId(activity) != null) {
            final NicknameFilter nicknameFilter = new NicknameFilter();
            HashMap<Object, Object> paramsMap = new HashMap<>();
            paramsMap.put(DialogMaker.Values.TITLE, R.string.change_nickname);
            paramsMap.put(DialogMaker.Values.EDIT_TEXT_LINE_1, GalrelioPlayerManager.INSTANCE.getUserName(activity));
            paramsMap.put(DialogMaker.Values.TEXT_INFO, R.string.text_view_verify_nick_availability);
            paramsMap.put(DialogMaker.Values.EXTRA_DIV, null);
            paramsMap.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.cancel);
            paramsMap.put(DialogMaker.Values.BUTTON_LINE_1_DRAWABLE, R.drawable.btn_generic_grey);
            paramsMap.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_LABEL, R.string.button_verificar);
            paramsMap.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_DRAWABLE, R.drawable.btn_generic_green);
            // Registers the verify button's action under the do-not-dismiss key, so pressing
            // verify runs the nickname check while the dialog stays open for further edits.
            paramsMap.put(DialogMaker.Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION, DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION);
            paramsMap.put(DialogMaker.Values.BUTTON_LINE_1_EXTRA_ACTION, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GameSoundsManager.INSTANCE.playAction();
                    nicknameFilter.configureFilterActions();
                }
            });
            paramsMap.put(DialogMaker.Values.ON_DISMISS_LISTENER, onDismissListener);
            // The runnable reads the dialog's views through DialogMaker's static getters, so the
            // filter is bound to the dialog DialogMaker last built; the verify click acts on this
            // same filter instance.
            DialogMaker.showComplexInfoDialogWithIcon(activity, paramsMap, new Runnable() {
                @Override
                public void run() {
                    nicknameFilter.defineViews(activity, DialogMaker.getEditTextLine1(), DialogMaker.getTextViewDescription(), DialogMaker.getButtonExtra());
                    nicknameFilter.setResetText();
                    nicknameFilter.defineInputFilters();
                }
            });
            // Replaces the cancel listener with one that does nothing; Android's cancel still
            // dismisses the dialog, so the caller's onDismissListener remains the single place
            // that reacts to the dialog closing.
            DialogMaker.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        } else {
            activity.startActivityForResult(new Intent(activity, LoginSelect.class), CHANGE_USERNAME_REQUEST_CODE);
        }
    }
}

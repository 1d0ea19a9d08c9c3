/*
 * Offers three sign-in routes (account login, sign-up and Facebook) plus a help page. It passes an
 * optional target activity class and clear-top flag from its own launching intent on to whichever
 * login screen is opened. Each login screen is started for a result, and a RESULT_OK from any of
 * them is passed back to this screen's caller. Button clicks are dropped while MainMenu reports a
 * requested new window or while this screen is finishing. The requested-new-window flag is reset
 * to false in onCreate, onStart and onResume.
 */
package com.galrelio.multiplayer.login;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.help.PlayingOnline;
import com.galrelio.menu.MainMenu;
import com.galrelio.onlineservice.GalrelioOnlineService;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.ImmersiveUtil;

public class LoginSelect extends AppCompatActivity {

    /**
     * Target class read from the "afterLoginActivity" extra; it stays null when the extra is
     * absent, and then neither extra is forwarded to the login screens.
     */
    private Class<?> afterLoginActivity;
    /**
     * Forwarded only together with a non-null afterLoginActivity; Bundle.getBoolean yields false
     * when the key is missing.
     */
    private boolean doClearTop = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_select);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        View buttonBack = findViewById(R.id.buttonBack);
        ButtonEffectHelper.addAlphaOnButtonPressed(buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A click is ignored if MainMenu already reports a requested new window or the
                // activity is closing, so a quick second tap does nothing.
                if (MainMenu.isRequestedNewWindow(LoginSelect.this) || isFinishing()) {
                    return;
                }
                // The action runs between hasButtonClicked and hasButtonReleased, the same bracket
                // every guarded button here uses.
                MainMenu.hasButtonClicked();
                back();
                MainMenu.hasButtonReleased(LoginSelect.this);
            }
        });


        View btnLogin = findViewById(R.id.btnLogin);
        ButtonEffectHelper.addAlphaOnButtonPressed(btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainMenu.isRequestedNewWindow(LoginSelect.this) || isFinishing()) {
                    return;
                }
                MainMenu.hasButtonClicked();
                GameSoundsManager.INSTANCE.playAction();
                Intent intent = new Intent(LoginSelect.this, LoginGalrelio.class);
                if (afterLoginActivity != null) {
                    // A Class is Serializable, so it travels through the Serializable overload of
                    // putExtra.
                    intent.putExtra("afterLoginActivity", afterLoginActivity);
                    intent.putExtra("doClearTop", doClearTop);
                }
                // All three login screens share request code 0; onActivityResult does not check
                // the code, so any of them can close this screen.
                startActivityForResult(intent, 0);
                MainMenu.hasButtonReleased(LoginSelect.this);
            }
        });

        View btnSignup = findViewById(R.id.btnSignup);
        ButtonEffectHelper.addAlphaOnButtonPressed(btnSignup);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainMenu.isRequestedNewWindow(LoginSelect.this) || isFinishing()) {
                    return;
                }

                MainMenu.hasButtonClicked();
                GameSoundsManager.INSTANCE.playAction();
                Intent intent = new Intent(LoginSelect.this, LoginSignUp.class);
                if (afterLoginActivity != null) {
                    intent.putExtra("afterLoginActivity", afterLoginActivity);
                    intent.putExtra("doClearTop", doClearTop);
                }
                startActivityForResult(intent, 0);
                MainMenu.hasButtonReleased(LoginSelect.this);
            }
        });



        View btnFacebook = findViewById(R.id.btnFacebook);
        ButtonEffectHelper.addAlphaOnButtonPressed(btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainMenu.isRequestedNewWindow(LoginSelect.this) || isFinishing()) {
                    return;
                }
                MainMenu.hasButtonClicked();
                GameSoundsManager.INSTANCE.playAction();
                Intent intent = new Intent(LoginSelect.this, LoginFacebook.class);
                if (afterLoginActivity != null) {
                    intent.putExtra("afterLoginActivity", afterLoginActivity);
                    intent.putExtra("doClearTop", doClearTop);
                }
                startActivityForResult(intent, 0);
                MainMenu.hasButtonReleased(LoginSelect.this);
            }
        });




        // The extras are read after the listeners are set, which is harmless because the listeners
        // read the fields only when clicked.
        Bundle extras = getIntent().getExtras();
        // Populate parameters to pass on to the login screens
        if (extras != null) {
            // Bundle.get returns Object, so the cast throws ClassCastException if the extra holds
            // anything other than a Class.
            afterLoginActivity = (Class<?>) extras.get("afterLoginActivity");
            doClearTop = extras.getBoolean("doClearTop");
        }
        MainMenu.setRequestedNewWindow(false);
        ImmersiveUtil.hideSystemUI(getWindow());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window regains focus.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key goes through back() so the action sound plays; returning true
                // consumes the event, so the default back handling does not run as well.
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        GameSoundsManager.INSTANCE.playAction();
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        MainMenu.setRequestedNewWindow(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from a login screen.
        GalrelioOnlineService.INSTANCE.updateTotalOnline();

        MainMenu.setRequestedNewWindow(false);
    }

    /**
     * A login opened from here that succeeds hands its RESULT_OK on to this screen's caller and
     * closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Unlike the buttons above, the help action skips the MainMenu guard and opens PlayingOnline
     * with a plain startActivity.
     */
    public void onClickHelp(View v) {
        GameSoundsManager.INSTANCE.playAction();
        Intent it = new Intent(this, PlayingOnline.class);
        startActivity(it);
    }

}

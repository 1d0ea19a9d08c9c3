/*
 * Collects an email and password, checks that both are non-empty and that a network is active,
 * then sends a registration request through RestRequestsManager. The JSON answer is parsed into a
 * DefaultResponse kept in signUp. A server error code of 2 offers Facebook login, any other
 * failure goes through showError, and success runs doLogin. doLogin saves the credentials and
 * starts LoginGalrelio with FORWARD_RESULT so the login's result reaches this screen's caller. The
 * sign-up button and the keyboard's Done action both submit through onCLickSignUp.
 */
package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

/**
 * The sign-up screen.
 */
public class LoginSignUp extends AppCompatActivity {

    /**
     * One shared Gson instance, used only to parse registration responses.
     */
    private static final Gson gson = new GsonBuilder().create();

    /**
     * Holds the last registration answer, or one built locally on transport failure; showError
     * reads its error code, so it must be set before showError runs.
     */
    private DefaultResponse signUp;
    private EditText editTextEmail;
    private EditText playerPassword;
    public Typeface font;

    /**
     * Captured at submit time, so doLogin saves exactly the values that were sent even if the
     * fields change while the request is pending.
     */
    private String email;
    private String password;

    private Class<?> afterLoginActivity;

    /**
     * Boxed so they stay null when unset; all three are passed unchanged to doRegisterNewUser.
     */
    private Integer tag;

    private Integer subtag;

    private Integer affiliate;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_sign_up);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        View buttonBack = findViewById(R.id.buttonBack);
        ButtonEffectHelper.addAlphaOnButtonPressed(buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are dropped while MainMenu reports a requested new window or this screen
                // is finishing.
                if (MainMenu.isRequestedNewWindow(LoginSignUp.this) || isFinishing()) {
                    return;
                }
                MainMenu.hasButtonClicked();
                back();
                MainMenu.hasButtonReleased(LoginSignUp.this);
            }
        });


        editTextEmail = (EditText) findViewById(R.id.inputEmail);

        View btnSignup = findViewById(R.id.btnSignup);
        ButtonEffectHelper.addAlphaOnButtonPressed(btnSignup);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainMenu.isRequestedNewWindow(LoginSignUp.this) || isFinishing()) {
                    return;
                }

                MainMenu.hasButtonClicked();
                onCLickSignUp();
                MainMenu.hasButtonReleased(LoginSignUp.this);
            }
        });

        playerPassword = (EditText) findViewById(R.id.inputPwd);

        // The Done key on the password field submits and then hides the soft keyboard.
        playerPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onCLickSignUp();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    handled = true;
                }
                // Any other editor action returns false, which leaves it to the default handling.
                return handled;
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            afterLoginActivity = (Class<?>) extras.get("afterLoginActivity");
        } else {
            // Without extras the target is cleared explicitly, and doLogin then forwards nothing.
            afterLoginActivity = null;
        }

        MainMenu.setRequestedNewWindow(false);
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MainMenu.setRequestedNewWindow(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainMenu.setRequestedNewWindow(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key closes the screen through back(); the back key is not matched and falls
            // through to the superclass.
            case KeyEvent.KEYCODE_MENU:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        GameSoundsManager.INSTANCE.playAction();
        finish();
    }

    /**
     * Validation stops at the first failed check with a short toast or dialog, and no request is
     * sent until every check passes.
     */
    public void onCLickSignUp() {
        GameSoundsManager.INSTANCE.playAction();

        email = editTextEmail.getText().toString();
        password = playerPassword.getText().toString();

        // getText().toString() yields "" for an empty field, so the length check is what catches
        // it; input made only of spaces still passes.
        if ((email == null) || email.length() == 0) {
            Toast.makeText(this, R.string.text_view_select_your_email, Toast.LENGTH_SHORT).show();
            return;
        }

        if ((password == null) || password.length() == 0) {
            Toast.makeText(this, R.string.text_view_fill_in_password, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Only the presence of an active network is checked, not whether the server can be
            // reached.
            ConnectivityManager connectivityManager = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));

            if ((connectivityManager == null) || (connectivityManager.getActiveNetworkInfo() == null)) {
                HashMap<Object, Object> values = new HashMap<Object, Object>();
                values.put(DialogMaker.Values.TITLE, R.string.text_view_title_attention);
                values.put(DialogMaker.Values.TEXT_INFO, R.string.text_view_title_no_internet_connection);
                values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
                DialogMaker.showComplexInfoDialogWithIcon(this, values);

                return;
            }
            // The loading dialog opens before the request is sent, so a fast answer's doLogin
            // closes it through DialogMaker.closeDialog.
            DialogMaker.showSimpleLoading(this, R.string.text_view_entering_user, false, null);
            // affiliate, tag and subtag are never set here: the default affiliate goes, and no tag.
            RestRequestsManager.INSTANCE.doRegisterNewUser(getApplicationContext(), email, password, affiliate, tag, subtag, new IRestResponse() {
                @Override
                public void onReceive(boolean success, String jsonResponse) {
                    // success reports the transport outcome, while isSuccessful carries the
                    // server's verdict on the registration itself.
                    if (success) {
                        signUp = gson.fromJson(jsonResponse, DefaultResponse.class);
                        if (!signUp.isSuccessful()) {
                            // For example, error code 2 opens the Facebook dialog, while code 5
                            // goes to showError and shows the invalid email message.
                            if (signUp.getErrorCode() == 2) {
                                showFacebookError();
                            } else {
                                showError();
                            }
                        } else {
                            doLogin();
                        }
                    } else {
                        // On transport failure the communication error is shown directly, not
                        // through showError, which would replace it with the generic server error.
                        signUp = new DefaultResponse();
                        signUp.setErrorMessage(getString(R.string.cant_communicate_server));
                        showErrorDialog(getString(R.string.cant_communicate_server));
                    }
                }
            });
        }
    }

    public void showError() {
        String msg = getString(R.string.error_server);
        // Codes 5 and 6 map to invalid email and invalid password; any other code, such as 3,
        // keeps the generic server error text.
        if (signUp.getErrorCode() == 5){
             msg = getString(R.string.invalid_email);
        }
        else if (signUp.getErrorCode() == 6){
            msg = getString(R.string.invalid_password);
        }
        showErrorDialog(msg);
    }

    /**
     * Plays the warning sound and shows the given text in an error dialog with a single OK button.
     */
    private void showErrorDialog(String msg) {
        GameSoundsManager.INSTANCE.playWarning();
        HashMap<Object, Object> values = new HashMap<Object, Object>();
        values.put(DialogMaker.Values.TITLE, R.string.title_error);
        values.put(DialogMaker.Values.TEXT_INFO, msg);
        values.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
        DialogMaker.showComplexInfoDialogWithIcon(this, values);
    }

    /**
     * Builds a dialog with a Facebook login button and a grey cancel button in place of the single
     * OK used by showErrorDialog.
     */
    public void showFacebookError() {
        GameSoundsManager.INSTANCE.playWarning();
        HashMap<Object, Object> values = new HashMap<Object, Object>();
        values.put(DialogMaker.Values.TITLE, R.string.title_error);
        values.put(DialogMaker.Values.TEXT_INFO, R.string.email_facebook_connect);
        values.put(DialogMaker.Values.BUTTON_FACEBOOK_LABEL, R.string.login_facebook);
        values.put(DialogMaker.Values.BUTTON_FACEBOOK_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LoginFacebook is started with a plain startActivity, not for a result, and no
                // extras are passed.
                startActivity(new Intent(LoginSignUp.this, LoginFacebook.class));            }
        });
        values.put(DialogMaker.Values.BUTTON_BOTTOM_LABEL, R.string.button_cancel);
        values.put(DialogMaker.Values.BUTTON_BOTTOM_DRAWABLE, R.drawable.btn_generic_lightgrey);
        DialogMaker.showComplexInfoDialogWithIcon(this, values);
    }

    /**
     * Runs after a successful sign-up. The entered email and password are saved before
     * LoginGalrelio starts, and only the target screen is forwarded to it.
     */
    public void doLogin() {
        // Closes the loading dialog that onCLickSignUp opened before sending the request.
        DialogMaker.closeDialog();

        LoginSavedManager.INSTANCE.saveLoginGalrelio(getApplicationContext(), email, password);

        Intent i = new Intent(getApplicationContext(), LoginGalrelio.class);

        // LoginSelect starts this screen with startActivityForResult, so a forwarded RESULT_OK
        // from LoginGalrelio arrives in LoginSelect.onActivityResult and closes that screen.
        if (afterLoginActivity != null) {
            i.putExtra("afterLoginActivity", afterLoginActivity);
        }

        // The login's result goes to whoever waits for this screen's.
        startActivity(i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    }

}

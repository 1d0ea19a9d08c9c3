/*
 * Full-screen help screen showing the bundled faq.html page in a WebView under a title label and
 * an exit button. It clears MainMenu's requested-new-window flag in onCreate, onStart and
 * onResume, and the exit button acts only while that flag is clear and the activity is not already
 * finishing. onClickOptions replaces this screen with OptionsActivity.
 */
package com.galrelio.help;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.R;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.ImmersiveUtil;

public class FAQ extends AppCompatActivity {
    private ImageButton exitButton;
    private TextView helpName;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // Hides the status bar for this window; ImmersiveUtil hides the system UI separately at
        // the end of onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setButtons();

        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/faq.html");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(true);

        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard ignores a tap while MainMenu reports a requested new window or while
                // this activity is already closing, so repeated taps cannot finish it twice.
                if (!MainMenu.isRequestedNewWindow(FAQ.this) && !isFinishing()) {
                    MainMenu.hasButtonClicked();
                    GameSoundsManager.INSTANCE.playAction();
                    finish();
                }
            }
        });
        // Cleared here and again in onStart and onResume, so the exit button works whenever the
        // screen is in front.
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

    private void setButtons() {
        helpName = findViewById(R.id.helpName);
        exitButton = findViewById(R.id.btnExit);
        helpName.setText(R.string.text_view_faq);
        ButtonEffectHelper.addAlphaOnButtonPressed(exitButton);
    }

    /**
     * Finishes this screen before starting the options screen; FLAG_ACTIVITY_CLEAR_TOP clears any
     * activities above an existing OptionsActivity in the task.
     */
    public void onClickOptions(View v) {
        GameSoundsManager.INSTANCE.playAction();
        finish();
        startActivity(new Intent(this, OptionsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}

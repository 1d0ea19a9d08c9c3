package com.galrelio.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrelio.help.FAQ;
import com.galrelio.help.PlayingOnline;
import com.galrelio.help.PlayingWithBots;
import com.galrelio.help.Rules;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.tranca.R;
import com.galrelio.tranca.TrancaApplication;
import com.galrelio.tranca.sound.GameSoundsManager;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.DialogMaker;
import com.galrelio.util.ImmersiveUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GalrelioFeedback extends AppCompatActivity {
    private static final String SCHEME_HELP = "galreliohelp://";
    /**
     * Evaluated once, when the class is first initialized, from the url_prefix string resource;
     * createFeedBackURL appends every further parameter with a leading &.
     */
    private static final String GALRELIO_FEEDBACK_URL = TrancaApplication.getContext()
            .getString(R.string.url_prefix) + "mobile/feedback/send.do?action=init&game=TRANCA";

    private ProgressBar loading;
    private WebView webView;
    private WebViewClient webViewClient;
    /**
     * True only while the bundled help page loaded by processHelp is showing; onKeyDown reads it
     * and clears it.
     */
    private boolean mustGoBackOnPageOnWebView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_loading_close);
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        loading = (ProgressBar) findViewById(R.id.loading);
        webView = (WebView) findViewById(R.id.webViewLoadingClose);
        presentWebForm();

        setSupportActionBar((Toolbar) findViewById(com.onesignal.R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.send_comments);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System bars can come back while another window, such as a dialog, has focus, so
        // immersive mode is reapplied each time focus returns.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen directly and ignores any WebView history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The client is installed before loadUrl, so help links and errors on the very first page are
     * handled. If the layout has no WebView, an error dialog is shown whose OK button finishes the
     * activity.
     */
    private void presentWebForm() {
        createWebViewClient();
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(createFeedBackURL());
        } else {
            showError(R.string.text_view_couldnt_open_comment_page);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key in both branches. From the bundled help page it steps back one
        // page to the form; anywhere else it finishes the activity even if the WebView has other
        // history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mustGoBackOnPageOnWebView) {
                mustGoBackOnPageOnWebView = false;
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the query in a fixed order. If any step throws, the trace is printed and the URL
     * built up to that point is returned, so parameters after the failing step, including lang,
     * are left out; the base address is always present.
     */
    private String createFeedBackURL() {
        Display display = getWindowManager().getDefaultDisplay();
        StringBuilder url = new StringBuilder();
        url.append(GALRELIO_FEEDBACK_URL);

        try {
            String status;
            // the profile's username is null after a logout (PlayerProfile.clear)
            String nickname = PlayerProfile.INSTANCE.getUsername();
            // A null username is sent as an empty value, giving "&userNickname=".
            url.append("&userNickname=").append(URLEncoder.encode(nickname == null ? "" : nickname, "utf-8"));
            // The id is added only when non-null and is appended without encoding.
            if (GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) != null)
                url.append("&userId=").append(GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()));

            // Exactly one of two values is sent: "VIP" or "Basico".
            if (GalrelioPlayerManager.INSTANCE.isVip(getApplicationContext()))
                status = "VIP";
            else
                status = "Basico";
            url.append("&userStatus=").append(status);
            url.append("&appName=TRANCA_ANDROID_PHONE");
            url.append("&userEmail=").append(
                    URLEncoder.encode(GalrelioPlayerManager.INSTANCE.getUserEmail(getApplicationContext()), "utf-8"));
            // Brand and model are encoded separately and joined by %20; a brand "X" and model "Y
            // 5" give "X%20Y+5", since URLEncoder turns spaces into +.
            url.append("&deviceModel=").append(URLEncoder.encode(Build.BRAND, "utf-8")).append("%20")
                    .append(URLEncoder.encode(Build.MODEL, "utf-8"));
            // Height comes before width and xdpi is a float, so a 1920 by 1080 screen at 420 dpi
            // gives "1920x1080(420.0dpi)", encoded as "1920x1080%28420.0dpi%29".
            String deviceDimensions = display.getHeight() + "x" + display.getWidth() + "("
                    + getResources().getDisplayMetrics().xdpi + "dpi)";
            url.append("&deviceDimensions=").append(URLEncoder.encode(deviceDimensions, "utf-8"));
            // The device identifier and OS release are appended without encoding.
            url.append("&deviceId=").append(DeviceInfoHelper.getDeviceIndentifier());
            url.append("&osVersion=").append(Build.VERSION.RELEASE);
            // Gives versionName(versionCode), for example "2.1(45)", encoded as "2.1%2845%29".
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "("
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
            url.append("&appVersion=").append(URLEncoder.encode(appVersion, "utf-8"));

            // Read from the manifest's meta-data; if the app has no meta-data bundle, metaData is
            // null and this line throws, which skips the token and lang parameters.
            String token = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("com.lormeren.android.mobile_tracker.adjust_tracker_token");
            if (token != null) {
                url.append("&adjustToken=").append(URLEncoder.encode(token, "utf-8"));
            }

            final String deviceLanguageCode = getString(R.string.language_code);
            // Locale.getLanguage returns the lowercase language code, for example "pt" or "ja".
            String deviceLanguageISO = Locale.getDefault().getLanguage();

            // Unsupported languages fall back to English
            if (!deviceLanguageISO.contains("en") &&
                    !deviceLanguageISO.contains("pt") &&
                    !deviceLanguageISO.contains("es") &&
                    !deviceLanguageISO.contains("fr") &&
                    !deviceLanguageISO.contains("de") &&
                    !deviceLanguageISO.contains("it")) {
                // For example "ja" matches none of the six checks and is sent as "en", while "pt"
                // passes through.
                deviceLanguageISO = "en";
            }
            // Only the first two letters are sent; the value is at least two letters long because
            // it either contains one of the two-letter codes or was replaced by "en".
            url.append("&lang=" + deviceLanguageISO.substring(0, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url.toString();
    }

    /**
     * Stores the client in the webViewClient field for presentWebForm to install; its callbacks
     * act on the activity's webView field, not on the view argument.
     */
    private void createWebViewClient() {
        webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A help link stops the current load and returns true so the WebView does not try
                // to open the custom scheme itself; any other URL returns false and loads
                // normally.
                if (url.toLowerCase().startsWith(SCHEME_HELP)) {
                    String helpPage = url.substring(SCHEME_HELP.length());
                    webView.stopLoading();
                    processHelp(helpPage);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including the bundled help page, and just hides
                // the spinner.
                loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Callback used on older API levels. Unsupported-scheme and
                // unsupported-auth-scheme errors are ignored; any other code hides the page, plays
                // a warning and shows the closing error dialog.
                if (errorCode != ERROR_UNSUPPORTED_AUTH_SCHEME && errorCode != ERROR_UNSUPPORTED_SCHEME) {
                    webView.setVisibility(View.INVISIBLE);
                    GameSoundsManager.INSTANCE.playWarning();
                    showErrorDialog();
                }
            }

            // This is the overload used from API 23 on, and it applies the same filter as the
            // older callback above, to main-frame errors only.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && error.getErrorCode() != ERROR_UNSUPPORTED_AUTH_SCHEME
                        && error.getErrorCode() != ERROR_UNSUPPORTED_SCHEME) {
                    webView.setVisibility(View.INVISIBLE);
                    GameSoundsManager.INSTANCE.playWarning();
                    showErrorDialog();
                }
            }
        };
    }

    /**
     * Names are matched exactly. "ajuda" stays in this activity and arms the back-key flag, but
     * does nothing if the WebView is null; four names replace this screen with a help activity;
     * anything else shows the invalid-page error.
     */
    private void processHelp(String helpPage) {
        if (helpPage.equals("ajuda")) {
            if (webView != null) {
                webView.loadUrl("file:///android_asset/ajuda.html");
                mustGoBackOnPageOnWebView = true;
            }
        } else if (helpPage.equals("faq")) {
            // Finishing before starting the next screen removes the form from the back stack, so
            // back from the help screen does not return here; the zero transition disables the
            // switch animation.
            finish();
            startActivity(new Intent(getApplicationContext(), FAQ.class));
            overridePendingTransition(0, 0);
        } else if (helpPage.equals("regras")) {
            finish();
            startActivity(new Intent(getApplicationContext(), Rules.class));
            overridePendingTransition(0, 0);
        } else if (helpPage.equals("jogar-sozinho")) {
            finish();
            startActivity(new Intent(getApplicationContext(), PlayingWithBots.class));
            overridePendingTransition(0, 0);
        } else if (helpPage.equals("jogando-online")) {
            finish();
            startActivity(new Intent(getApplicationContext(), PlayingOnline.class));
            overridePendingTransition(0, 0);
        } else {
            showError(R.string.text_view_invalid_page);
        }
    }

    /**
     * Plays the warning sound and shows an info dialog whose OK button finishes the activity.
     */
    private void showError(int messageID) {
        GameSoundsManager.INSTANCE.playWarning();
        Map<Object, Object> params = new HashMap<>();
        params.put(DialogMaker.Values.TEXT_INFO, messageID);
        params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, android.R.string.ok);
        params.put(DialogMaker.Values.BUTTON_LINE_1_ACTION, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        DialogMaker.showComplexInfoDialogWithIcon(this, params);
    }

    private void showErrorDialog() {
        // Posted with runOnUiThread so the dialog is built on the UI thread. The dismiss listener
        // finishes the activity, so closing the dialog in any way ends the screen.
        runOnUiThread(new Runnable() {
            public void run() {
                Map<Object, Object> params = new HashMap<>();
                params.put(DialogMaker.Values.TITLE, R.string.title_error);
                params.put(DialogMaker.Values.TEXT_INFO, R.string.store_connection_error);
                params.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, com.lormeren.smartads.R.string.ok);
                params.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                DialogMaker.showComplexInfoDialogWithIcon(GalrelioFeedback.this, params);
            }
        });
    }

}

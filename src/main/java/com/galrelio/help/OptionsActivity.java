/*
 * Preferences screen that places an OptionsFragment into frame_layout through the platform
 * FragmentManager, sets up a toolbar with an up arrow and keeps the system UI hidden. Each
 * onCreate fires the "view_config_screen" trigger, and each onResume attempts to show the
 * configuration banner.
 */
package com.galrelio.help;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.menu.MainMenu;
import com.galrelio.tranca.R;
import com.galrelio.util.ImmersiveUtil;

public class OptionsActivity extends AppCompatActivity {
    private OptionsFragment optionsFragment;

    /**
     * Created with the activity instance, so onCreate always swaps this new fragment into
     * frame_layout, replacing whatever the container holds, including any fragment the system
     * restored.
     */
    public OptionsActivity() {
        optionsFragment = new OptionsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_preferences);
        getFragmentManager().beginTransaction().replace(R.id.frame_layout, optionsFragment).commit();
        setupToolbar();
        ImmersiveUtil.hideSystemUI(getWindow());
        AppEngineHelper.executeTrigger("view_config_screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so returning to this screen tries the banner again.
        SmartAdsHelper.tryToShowStandardBanner("show_banner_configuration");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(com.onesignal.R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.preferences);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears MainMenu's requested-new-window flag after any result, whatever its request or
        // result code.
        MainMenu.setRequestedNewWindow(false);
    }
}

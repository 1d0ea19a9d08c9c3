/*
 * Shows the GameStatsActivity screen with the app's locale applied and system bars hidden, hiding
 * them again whenever the window regains focus.
 */
package com.galrelio.menu;

import android.os.Bundle;

import com.lormeren.gamestats.GameStatsActivity;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.LocaleHelper;

public class StatsTrancaActivity extends GameStatsActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onCreate(this);
        ImmersiveUtil.hideSystemUI(getWindow());

        // Fired on every creation of this activity, including recreation.
        AppEngineHelper.executeTrigger("view_stats_screen");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }
}

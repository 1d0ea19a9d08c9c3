/*
 * Builds the statistics screen in code from the saved GameStatsData. It falls back to an empty one
 * when no file exists or the stored object is of another type. onCreate makes one button per tab
 * in a row, with a scrolling column below it. showTab refills that column and is what every button
 * calls. Tab names are also the button labels, and showTab compares them to choose which button to
 * disable.
 */
package com.lormeren.gamestats;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;
import com.lormeren.gamestats.model.GameStatsValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows the saved statistics: a button for each tab, and the chosen tab's groups, each a header
 * over its "name: value" rows. The first tab is chosen at start; the chosen tab's button is
 * disabled.
 */
public class GameStatsActivity extends Activity {
    private GameStatsData data;
    private LinearLayout tabBar;
    private LinearLayout rows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object saved = GameStatsManager.hasData(this) ? GameStatsManager.load(this) : null;
        // load may return null or any object, so the instanceof check also covers an unreadable
        // file.
        data = saved instanceof GameStatsData ? (GameStatsData) saved : new GameStatsData();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tabBar = new LinearLayout(this);
        for (final String tab : data.getTabs().keySet()) {
            Button button = new Button(this);
            button.setText(tab);
            button.setOnClickListener(v -> showTab(tab));
            // Zero width with weight 1 splits the row equally among the tab buttons.
            tabBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabBar);
        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        // Height 0 with weight 1 lets the scroll area take whatever height the tab bar leaves.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (!data.getTabs().isEmpty()) {
            // The tabs map keeps insertion order, so the first key is the first tab created; with
            // no tabs the column stays empty.
            showTab(data.getTabs().keySet().iterator().next());
        }
    }

    private void showTab(String tab) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            Button button = (Button) tabBar.getChildAt(i);
            // Matching by label works because each button's text is its tab's key.
            button.setEnabled(!tab.equals(button.getText().toString()));
        }
        rows.removeAllViews();
        for (Map.Entry<String, LinkedHashMap<String, GameStatsValue>> group : data.getTabs().get(tab).entrySet()) {
            TextView header = new TextView(this);
            header.setText(group.getKey());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setPadding(0, 24, 0, 8);
            rows.addView(header);
            for (GameStatsValue value : group.getValue().values()) {
                TextView row = new TextView(this);
                row.setText(value.getName() + ": " + value.getStringValue());
                rows.addView(row);
            }
        }
    }
}

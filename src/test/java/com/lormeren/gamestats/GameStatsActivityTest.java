/*
 * Saves stats for two tabs with two groups each through GameStatsManager, opens GameStatsActivity,
 * clicks the second tab and checks every text shown, in view order, and that the selected tab's
 * button is disabled.
 */
package com.lormeren.gamestats;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameStatsActivityTest {

	/**
	 * Collects text depth-first in child order; a TextView is not searched further, and since
	 * buttons are TextViews the tab labels are collected too.
	 */
	private static void texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	@Test
	public void savedTabsGroupsAndValuesAreShownAfterLoading() {
		GameStatsData data = new GameStatsData();
		for (String tab : new String[] {"2p", "4p"}) {
			data.createTab(tab);
			for (String group : new String[] {"Easy", "Hard"}) {
				data.createGroup(group, tab);
				data.addValue(group, "Hands", 0f, tab);
				data.addValue(group, "Won", 0f, tab);
			}
		}
		// Sets Won to 1 with a suffix shown after the value, giving "Won: 1 (50%)"; Hands goes
		// from 0 to 1 through increment.
		data.getValue("Hard", "Won", "4p").update(1f, " (50%)");
		data.getValue("Hard", "Hands", "4p").increment();
		GameStatsManager.save(RuntimeEnvironment.getApplication(), data);

		GameStatsActivity activity = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		// The first child of the content view's first child holds the tab buttons; index 1 is the
		// 4p tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
		tabs.getChildAt(1).performClick();

		List<String> shown = new ArrayList<>();
		texts(root, shown);
		assertEquals(List.of("2p", "4p", "Easy", "Hands: 0", "Won: 0", "Hard", "Hands: 1", "Won: 1 (50%)"), shown);
		assertEquals(false, tabs.getChildAt(1).isEnabled());
	}
}

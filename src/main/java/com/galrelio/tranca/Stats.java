/*
 * Keeps hand statistics in one shared static GameStatsData, laid out as a 2p tab and a 4p tab,
 * each with easy, normal and hard groups holding the same seven values. create builds that layout
 * with every value at zero. load reads the stored copy through GameStatsManager and falls back to
 * create plus save when there is none, and save writes it back. endHand runs after each hand: it
 * reloads the stored data, updates the counters, the average and the percentage texts for one tab
 * and group, then saves. Every method works through the static field, so whichever load or create
 * ran last decides what the others see.
 */
package com.galrelio.tranca;

import android.content.Context;

import com.galrelio.tranca.ai.AIManager;
import com.lormeren.gamestats.model.GameStatsData;
import com.lormeren.gamestats.model.GameStatsManager;

import java.text.DecimalFormat;

public class Stats {
	/**
	 * Shared by every method here and reachable from anywhere. It starts as an empty object with
	 * none of the tabs or values until create or load replaces it, which is why endHand loads
	 * before reading.
	 */
	public static GameStatsData gameStats = new GameStatsData();
	/**
	 * The pattern "#.#" prints at most one decimal and drops a zero fraction, so 75.0 becomes "75"
	 * and 66.666… becomes "66.7". endHand uses it for the percentage suffixes.
	 */
	public static DecimalFormat format;

	static {
		// Built once in the static initializer, so the shared formatter exists before any method
		// runs.
		format = new DecimalFormat("#.#");
	}

	/**
	 * Private, so the class is never instantiated; all state lives in the static fields.
	 */
	private Stats() {

	}

	/**
	 * Discards whatever gameStats held and builds the full layout from scratch: 2 tabs × 3 groups
	 * × 7 values = 42 entries, each starting at 0.0f. Tabs and groups are created before the
	 * values that name them. Each value is addressed by three resolved string resources (group,
	 * value name, tab) rather than fixed literals, and endHand looks values up with the same
	 * three.
	 */
	public static void create(Context context) {
		gameStats = new GameStatsData();

		// 2p
		gameStats.createTab(context.getResources().getString(
				R.string.text_view_2p));

		// 2p easy
		gameStats.createGroup(context.getResources().getString(
				R.string.stats_group_easy),
				context.getResources().getString(R.string.text_view_2p));

		// The hand count starts at 0. endHand reads it before incrementing to rebuild the running
		// total, and divides by it only after the increment.
		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_num),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_won),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_lost),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		// The high score starts at 0.0f, and endHand replaces it only with a strictly larger
		// score, so a hand scoring 0 or below never replaces it.
		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources()
						.getString(R.string.stats_hand_highscore),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		// The average starts at 0 with a count of 0, so the first hand's average comes out as its
		// own score once the count reaches 1: (0 × 0 + s) / 1 = s.
		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_avgscore),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		// Player and rival go-out counts. endHand bumps at most one of them per hand, and the
		// player's takes precedence.
		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(
						R.string.stats_hand_player_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(
						R.string.stats_hand_rival_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_2p));

		// 2p normal
		gameStats.createGroup(context.getResources().getString(
				R.string.stats_group_normal),
				context.getResources().getString(R.string.text_view_2p));

		// The normal group repeats the same seven values. endHand also lands here for any
		// difficulty other than easy or hard.
		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_num),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_won),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_lost),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(
						R.string.stats_hand_highscore), 0.0f, context
						.getResources().getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_avgscore),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(
						R.string.stats_hand_player_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(
						R.string.stats_hand_rival_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_2p));

		// 2p hard
		gameStats.createGroup(context.getResources().getString(
				R.string.stats_group_hard),
				context.getResources().getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_num),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_won),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_lost),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources()
						.getString(R.string.stats_hand_highscore), 0.0f,
				context.getResources().getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_avgscore),
				0.0f, context.getResources()
						.getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(
						R.string.stats_hand_player_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_2p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(
						R.string.stats_hand_rival_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_2p));

		// 4p
		gameStats.createTab(context.getResources().getString(
				R.string.text_view_4p));

		// 4p easy
		gameStats.createGroup(context.getResources().getString(
				R.string.stats_group_easy),
				context.getResources().getString(R.string.text_view_4p));

		// The 4p tab mirrors the 2p layout. endHand picks it for every player count other than 2,
		// not only for 4.
		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_num),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_won),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_lost),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources()
						.getString(R.string.stats_hand_highscore),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(R.string.stats_hand_avgscore),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(
						R.string.stats_hand_player_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_easy),
				context.getResources().getString(
						R.string.stats_hand_rival_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_4p));

		// 4p normal
		gameStats.createGroup(context.getResources().getString(
				R.string.stats_group_normal),
				context.getResources().getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_num),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_won),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_lost),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(
						R.string.stats_hand_highscore), 0.0f, context
						.getResources().getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(R.string.stats_hand_avgscore),
				0.0f,
				context.getResources().getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(
						R.string.stats_hand_player_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_normal),
				context.getResources().getString(
						R.string.stats_hand_rival_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_4p));

		// 4p hard
		gameStats.createGroup(context.getResources().getString(
				R.string.stats_group_hard),
				context.getResources().getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_num),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_won),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_lost),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources()
						.getString(R.string.stats_hand_highscore), 0.0f,
				context.getResources().getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(R.string.stats_hand_avgscore),
				0.0f, context.getResources()
						.getString(R.string.text_view_4p));

		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(
						R.string.stats_hand_player_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_4p));

		// This is the last of the 42 entries. endHand looks values up in whichever tab and group
		// it picks, so any value it uses must be added here in all six groups.
		gameStats.addValue(
				context.getResources().getString(R.string.stats_group_hard),
				context.getResources().getString(
						R.string.stats_hand_rival_go_out), 0.0f, context
						.getResources().getString(R.string.text_view_4p));
	}

	/**
	 * Writes the whole shared object through GameStatsManager. Nothing reaches storage unless this
	 * runs, which is why endHand calls it last.
	 */
	public static void save(Context context) {
		GameStatsManager.save(context, gameStats);
	}

	/**
	 * Replaces gameStats with the stored copy, or with a freshly zeroed layout that is saved at
	 * once, so a read that yields null does not leave the field null.
	 */
	public static void load(Context context) {
		if (GameStatsManager.hasData(context)) {
			gameStats = (GameStatsData) GameStatsManager.load(context);
			// Stored data can exist yet still load as null. That case is treated like having no
			// data, and the stored copy is overwritten with a zeroed layout.
			if (gameStats == null) {
				create(context);
				save(context);
			}
		} else {
			create(context);
			save(context);
		}
	}

	/**
	 * Records one finished hand. It reloads the stored data, which drops any unsaved in-memory
	 * changes, then updates the tab and group chosen from players and difficulty, and saves. The
	 * score feeds both the high score and the running average. Any exception is caught and
	 * printed, and if it is thrown before the save, nothing is stored.
	 */
	public static void endHand(Context context, boolean isVictory, int players,
			int difficulty, boolean isPlayerClosed, boolean isRivalClosed,
			int score) {
		try {
			load(context);

			String players_str;
			String level;

			// Exactly 2 selects the 2p tab; every other count, including 3 or 0, selects 4p.
			if (players == 2)
				players_str = context.getResources().getString(
						R.string.text_view_2p);
			else
				players_str = context.getResources().getString(
						R.string.text_view_4p);

			// Every value other than TYPE_EASY and TYPE_HARD, including out-of-range ones, falls
			// back to normal.
			if (difficulty == AIManager.TYPE_EASY)
				level = context.getResources().getString(
						R.string.stats_group_easy);
			else if (difficulty == AIManager.TYPE_HARD)
				level = context.getResources().getString(
						R.string.stats_group_hard);
			else
				level = context.getResources().getString(
						R.string.stats_group_normal);

			// The hand's score as a float, compared with the stored high score and added into the
			// average total below.
			float highscore = (float) score;

			// Strictly greater only, so a tie leaves the stored high score as it was.
			if (highscore > Stats.gameStats
					.getValue(level,
							context.getResources().getString(
									R.string.stats_hand_highscore), players_str)
					.getValue())
				Stats.gameStats
						.getValue(level,
								context.getResources().getString(
										R.string.stats_hand_highscore),
								players_str).update(highscore);

			// Rebuilds the sum of all earlier scores as average × hand count, taken before the
			// count is incremented, then adds this hand's score. Example: an average of 100 over 3
			// hands plus a score of 140 gives 100 × 3 + 140 = 440.
			float total_avgscore = Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_avgscore), players_str)
					.getValue()
					* Stats.gameStats.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_num), players_str)
							.getValue() + highscore;

			// Must run after the total above and before the division below. Moving it earlier
			// would multiply the old average by the new count.
			Stats.gameStats.getValue(
					level,
					context.getResources().getString(R.string.stats_hand_num),
					players_str).increment();

			// Divides by the incremented count: 440 / 4 = 110 in the example above.
			float current_avgscore = total_avgscore
					/ Stats.gameStats.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_num), players_str)
							.getValue();

			Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_avgscore), players_str)
					.update(current_avgscore);

			// Exactly one of won or lost grows per hand, so after a fresh create, won + lost
			// equals the hand count.
			if (isVictory)
				Stats.gameStats
						.getValue(level,
								context.getResources().getString(
										R.string.stats_hand_won), players_str)
						.increment();
			else
				Stats.gameStats
						.getValue(level,
								context.getResources().getString(
										R.string.stats_hand_lost), players_str)
						.increment();

			// At most one go-out counter grows. A player close wins over a rival close, and when
			// neither side closed, both stay as they are.
			if (isPlayerClosed)
				Stats.gameStats
						.getValue(level,
								context.getResources().getString(
										R.string.stats_hand_player_go_out),
								players_str).increment();
			else if (isRivalClosed)
				Stats.gameStats
						.getValue(level,
								context.getResources().getString(
										R.string.stats_hand_rival_go_out),
								players_str).increment();

			// The remaining steps rewrite all four counters with a percentage suffix, even those
			// not bumped this hand, because the hand count beneath them just changed. The (int)
			// cast drops any fraction from the stored value.
			int won = (int) Stats.gameStats.getValue(
					level,
					context.getResources()
							.getString(R.string.stats_hand_won), players_str)
					.getValue();

			// Passes the same count back with a suffix of won × 100 / hands. For 3 wins in 4 hands
			// that is 300 / 4 = 75, shown as " (75%)".
			Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_won), players_str)
					.update(won,
							" ("
									+ Stats.format.format(won * 100
											/ Stats.gameStats.getValue(
													level,
													context.getResources()
															.getString(
																	R.string.stats_hand_num),
													players_str).getValue())
									+ "%)");

			// Lost gets the same treatment: 1 loss in 4 hands shows " (25%)".
			int lost = (int) Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_lost), players_str)
					.getValue();

			Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_lost), players_str)
					.update(lost,
							" ("
									+ Stats.format.format(lost * 100
											/ Stats.gameStats.getValue(
													level,
													context.getResources()
															.getString(
																	R.string.stats_hand_num),
													players_str).getValue())
									+ "%)");

			// The player's go-out count and its share of all hands in this group.
			int player_go_out = (int) Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_player_go_out),
							players_str).getValue();

			Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_player_go_out),
							players_str)
					.update(player_go_out,
							" ("
									+ Stats.format.format(player_go_out * 100
											/ Stats.gameStats.getValue(
													level,
													context.getResources()
															.getString(
																	R.string.stats_hand_num),
													players_str).getValue())
									+ "%)");

			// The rival's go-out share. In hands where neither side closed, neither count grows,
			// so the player and rival shares can sum to less than 100%.
			int rival_go_out = (int) Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_rival_go_out),
							players_str).getValue();

			Stats.gameStats
					.getValue(
							level,
							context.getResources().getString(
									R.string.stats_hand_rival_go_out),
							players_str)
					.update(rival_go_out,
							" ("
									+ Stats.format.format(rival_go_out * 100
											/ Stats.gameStats.getValue(
													level,
													context.getResources()
															.getString(
																	R.string.stats_hand_num),
													players_str).getValue())
									+ "%)");

			// Saved last, so a failure anywhere above leaves the stored copy as it was before this
			// hand.
			Stats.save(context);

		} catch (Exception e) {
			// The hand is then not saved. The next endHand reloads the stored copy, which discards
			// any partial in-memory changes.
			e.printStackTrace();
		}
	}

}

package com.galrelio.library.cards.savegame;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the app's one saved game, Java-serialized in a private file, and reads back the card
 * tokens that Deck.save() writes (rank, suit, deckId run together: "1941", "720", "-150").
 */
public class SaveGameManager {

	private static final String FILE_NAME = "savedgame";

	private SaveGameManager() {
	}

	public static void saveGame(Context context, Serializable game) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context)))) {
			out.writeObject(game);
		} catch (Exception e) {
			e.printStackTrace();
			file(context).delete();
		}
	}

	/** The saved game, or null when there is none or it cannot be read. */
	public static Object getSavedGame(Context context) {
		if (!hasSavedGame(context)) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context)))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean hasSavedGame(Context context) {
		return file(context).isFile();
	}

	public static void clearSavedGame(Context context) {
		file(context).delete();
	}

	/** Ranks are -1, 0, 7..19: two characters when the token starts with '-' or '1'. */
	public static int decodeRank(String token) {
		char first = token.charAt(0);
		return Integer.parseInt(token.substring(0, first == '-' || first == '1' ? 2 : 1));
	}

	public static int decodeSuit(int rank, String token) {
		int at = String.valueOf(rank).length();
		return Character.digit(token.charAt(at), 10);
	}

	public static int decodeDeckId(int rank, String token) {
		int at = String.valueOf(rank).length() + 1;
		return token.length() > at ? Integer.parseInt(token.substring(at)) : 0;
	}

	private static File file(Context context) {
		return new File(context.getFilesDir(), FILE_NAME);
	}
}

/*
 * Writes and reads one Java-serialized object in a fixed file in the app's private files
 * directory. save replaces the whole file each time, and hasData only checks that the file exists.
 * load prints the stack trace and returns null on any read or class error instead of throwing.
 */
package com.lormeren.gamestats.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the statistics in a private file of the app.
 */
public class GameStatsManager {
    private static final String FILE_NAME = "game_stats.dat";

    public static void save(Context context, Serializable data) {
        // MODE_PRIVATE overwrites any earlier file rather than appending to it.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasData(Context context) {
        return new File(context.getFilesDir(), FILE_NAME).exists();
    }

    /**
     * The saved statistics, or null when they can't be read.
     */
    public static Object load(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

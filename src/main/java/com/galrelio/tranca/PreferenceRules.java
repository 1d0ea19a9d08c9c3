/*
 * Holds game rule options in the default SharedPreferences, exposed as static getter and setter
 * pairs keyed by strings such as "num_players" and "difficult". Getters fall back to fixed
 * defaults, except the difficulty, whose default comes from a string-array resource. The activity
 * part only makes its window fullscreen after the standard setup.
 */
package com.galrelio.tranca;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class PreferenceRules extends PreferenceActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Window window=getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    //Number of Players
    
    public static String getNumPlayers(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("num_players", "4");
	}
	
	public static void setNumPlayers(Context context, String val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("num_players", val);
		editor.apply();
	}
    
    //AI Difficult

	public static String getDifficult(Context context){
    	// The array is loaded on every call, even when a value is already stored, and must have at
    	// least three entries because index 2 is the default.
    	String difficult[] = context.getResources().getStringArray(R.array.bot_difficulties);
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the saved string itself rather than a position in the array.
		return prefs.getString("difficult", difficult[2]);
	}
    
    public static void setDifficult(Context context, String val){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("difficult", val);
		editor.apply();
    }
    
    //Allow Joker
    
    public static Boolean getAllowJoker(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("allow_joker", true);
	}
	
	public static void setAllowJoker(Context context, boolean val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("allow_joker", val);
		editor.apply();
	}
    
    //Allow Group
	
	public static Boolean getAllowGroup(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike the other rule flags here, grouping defaults to false when never set.
		return prefs.getBoolean("allow_group", false);
	}
	
	public static void setAllowGroup(Context context, boolean val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("allow_group", val);
		editor.apply();
	}
	
	// Discard Open
	
	public static Boolean getDiscardOpen(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("discard_open", true);
	}
	
	public static void setDiscardOpen(Context context, boolean val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("discard_open", val);
		editor.apply();
	}
	
	// Go clean Setting
	
	public static Boolean getGoOutClean(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("go_out_clean", true);
	}
	
	/**
	 * Like every setter here it uses apply(), so the call returns before the value reaches disk,
	 * while later getters in the same process already see it.
	 */
	public static void setGoOutClean(Context context, boolean val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("go_out_clean", val);
		editor.apply();
	}
}

/*
 * Stores display and interface options in the app's default SharedPreferences, with one static
 * getter and setter per key so any Context can read or change them without opening this screen.
 * Each getter supplies its own default when the key is absent, and each setter writes one value
 * with apply(). The activity itself only switches its window to fullscreen after the standard
 * PreferenceActivity setup.
 */
package com.galrelio.tranca;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class PreferenceInterface extends PreferenceActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Window window=getWindow();
        // Hides the status bar while this preference screen is shown.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //Speed
    
    public static String getSpeed(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("speed", "normal");
	}
	
	public static void setSpeed(Context context, String val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("speed", val);
		// apply() returns before the value reaches disk, but a getter called right after still
		// sees it, because getDefaultSharedPreferences hands back the same in-memory preferences
		// for the process.
		editor.apply();
	}
    
    //Interface
	
	public static Boolean getCompacMeld(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("meld_type", true);
	}
	
	public static void setCompactMeld(Context context, boolean val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("meld_type", val);
		editor.apply();
	}
	
	
	public static Boolean getShowMeldArea(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("show_meld_area", true);
	}
	
	/**
	 * Writes "show_meld_area", the key getShowMeldArea reads.
	 */
	public static void setShowMedlArea(Context context, boolean val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_meld_area", val);
		editor.apply();
	}
	
	public static Boolean getShowMeldedPoints(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("show_melded_points", true);
	}

	public static void setShowMeldedPoints(Context context, boolean val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("show_melded_points", val);
		editor.apply();
	}
	
	//Pref Deck
	public static int getDeck(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("deck", 1);
	}
	
	public static void setDeck(Context context, int val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("deck", val);
		editor.apply();
	}
	
	//Table Bkg
	public static int getBkg(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("table", 1);
	}
	
	public static void setBkg(Context context, int val){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("table", val);
		editor.apply();
	}
	
	//Orientation
	
    public static String getOrientation(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("orientation", "auto");
	}
    
    public static void setOrientation(Context context, String val){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("orientation", val);
    	editor.apply();
    }
    
    //Inverted Orientation
	
    public static Boolean getOrientationInv(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("orientation_inv", false);
	}
    
    public static void setOrientationInv(Context context, boolean val){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean("orientation_inv", val);
    	editor.apply();
    }  
    
    //Remove Scale Tablet
  	
    public static Boolean getRemoveScaleTablet(Context context){
    	// Defaults to false when the key has never been written.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
  		return prefs.getBoolean("remove_scale_tablet", false);
  	}
      
    public static void setRemoveScaleTablet(Context context, boolean val){
      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      	SharedPreferences.Editor editor = prefs.edit();
      	editor.putBoolean("remove_scale_tablet", val);
      	editor.apply();
	}    
}

/*
 * Answers which distribution channel the app was built for by reading boolean resources, and
 * derives feature switches from those answers. A single lazily created instance holds the
 * application context; createInstance must be called before instance() is used. Each query reads
 * the resource again, with no caching.
 */
package com.galrelio.tranca.stores;

import android.content.Context;

import com.galrelio.tranca.R;

public class StoresConfigs {
    private static StoresConfigs instance;

    private Context appContext;

    /**
     * Only the first call creates the instance; later calls are ignored, even with a different
     * context.
     */
    public static void createInstance(Context appContext){
        if (instance == null) instance = new StoresConfigs(appContext);
    }

    /**
     * Returns null until createInstance has run.
     */
    public static StoresConfigs instance(){
        return instance;
    }

    private StoresConfigs(Context appContext){
        // Keeps the application context rather than the passed one, so an Activity handed in is
        // not retained.
        this.appContext = appContext.getApplicationContext();
    }
    
    /**
     * Returns a string resource id, checked in order: if both the bemobi and galaxy flags are
     * true, the bemobi name wins; with neither, the Google Play name is used.
     */
    public int getBuildName() {
        if (isBemobiBuild())        return R.string.build_name_bemobi;
        else if (isGalaxyAppsBuild())    return R.string.build_name_galaxy;

        return R.string.build_name_google_play;
    }

    public boolean isBemobiBuild() {
        return appContext.getResources().getBoolean(R.bool.bemobi_build);
    }

    public boolean isGalaxyAppsBuild() {
        return appContext.getResources().getBoolean(R.bool.galaxyapps_build);
    }

    public boolean isPlayPhoneBuild(){
        return appContext.getResources().getBoolean(R.bool.playphone_build);
    }

    public boolean isPlaystoreBuild(){
        return appContext.getResources().getBoolean(R.bool.playstore_build);
    }

    public boolean isAlcatelBuild(){
        return appContext.getResources().getBoolean(R.bool.alcatel_build);
    }

    public boolean isClaroIlimitadoBuild(){
        return appContext.getResources().getBoolean(R.bool.claroilimitado_build);
    }

    public boolean isToUseDBMTracker(){
        return isPlaystoreBuild();
    }

    /**
     * Smart ads are on unless the build is bemobi or claro ilimitado.
     */
    public boolean isToUseSmartAds(){
        return !isBemobiBuild() && !isClaroIlimitadoBuild();
    }
    
    /**
     * The last three switches all follow the play store flag: it shows the more-games button and
     * rate box and keeps the like button.
     */
    public boolean isToHideMoreGamesButton() { return !isPlaystoreBuild(); }

    public boolean isToShowRateBox() { return isPlaystoreBuild(); }
    
    public boolean isToRemoveLikeButton() { return !isPlaystoreBuild(); }
}

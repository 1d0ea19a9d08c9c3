/*
 * Shows a logo over a stretched background, then opens MainMenu. AndEngine calls onLoadEngine,
 * onLoadResources, onLoadScene and onLoadComplete in turn. The engine sizes its camera to the
 * display and stores that size in static fields that onLoadScene reads, and the scene scales the
 * logo up over SPLASH_DURATION seconds. When that animation ends, the menu opens, unless
 * onLoadComplete has started a Facebook login whose callbacks open it instead. onCreate also logs
 * the advertising id on a background thread and closes a duplicate instance.
 */
package com.galrelio.menu;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galrelio.appengine.AppEngineHelper;
import com.galrelio.appengine.SmartAdsHelper;
import com.galrelio.billing.BillingManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.installationStat.InstallationStatManager;
import com.galrelio.tranca.R;
import com.galrelio.util.ImmersiveUtil;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class Splash extends BaseGameActivity {

    /**
     * CONSTANTS
     */

    private static final int SPLASH_DURATION = 2;
    /**
     * The logo grows from 90% to 100% of its fitted scale.
     */
    private static final float SPLASH_SCALE_FROM = 0.9f;
    private static final float SPLASH_SCALE_TO = 1.0f;

    /**
     * Defaults only; onLoadEngine replaces both with the display size before onLoadScene reads
     * them.
     */
    private static int CAMERA_WIDTH = 800;
    private static int CAMERA_HEIGHT = 480;
    /**
     * Static, so it stays set across instances in the same process and lets onCreate spot a second
     * Splash.
     */
    private static boolean activityStarted;

    /**
     * VARIABLES
     */

    private AppEngineHelper appEngineHelper;
    /**
     * True only while a login started in onLoadComplete is pending; read by the logo animation's
     * listener.
     */
    private boolean isTryingToLoginToFacebook;

    // ===========================================================
    // Fields
    // ===========================================================

    private Camera mCamera;

    private TextureRegion mLoadingScreenTextureRegion;
    private TextureRegion mLoadingScreenBkgTextureRegion;

    private Sprite sptLogo;
    private Sprite sptBkg;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        appEngineHelper = new AppEngineHelper(this);

        // logging the advertising id
        new Thread(new Runnable() {
            public void run() {
                try {
                    // getAdvertisingIdInfo blocks, so it runs off the main thread; failures are
                    // ignored since the id is only logged.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    final String id = adInfo.getId();
                    Log.d("MAT", "Adv ID: " + id);
                } catch (IOException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                } catch (GooglePlayServicesRepairableException e) {
                }
            }
        }).start();

        try {
            // A failure here is only printed, so the splash still proceeds.
            AppEventsLogger.activateApp(this.getApplicationContext(),
                    this.getResources().getString(R.string.facebook_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if the Splash is being initialized twice and finish the current instance if it's true
        if (activityStarted && getIntent() != null && ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            // Returning skips setting the flag and hiding the system UI for an instance that is
            // closing.
            finish();
            return;
        }

        activityStarted = true;
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // System bars are hidden again each time the window regains focus.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    @Override
    public Engine onLoadEngine() {
        // The volume keys then adjust the music stream while this activity is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Display display = this.getWindowManager().getDefaultDisplay();

        // Example: a 720x1280 display gives a 720x1280 camera, used in portrait with
        // FillResolutionPolicy stretching it to the surface.
        CAMERA_WIDTH = display.getWidth();
        CAMERA_HEIGHT = display.getHeight();

        this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

        EngineOptions engineOptions = new EngineOptions(true,
                EngineOptions.ScreenOrientation.PORTRAIT,
                new FillResolutionPolicy(), this.mCamera);

        return new Engine(engineOptions);
    }

    @Override
    public void onLoadResources() {
        final BitmapTextureAtlas loadingScreenTextureAtlas = new BitmapTextureAtlas(512, 256,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The asset is placed at (1,1) in a 512x256 atlas, and a 383x210 region is cut at (2,2)
        // for the logo.
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                loadingScreenTextureAtlas, this, "gfx/splash_logo.png", 1, 1);
        this.mLoadingScreenTextureRegion = TextureRegionFactory
                .extractFromTexture(loadingScreenTextureAtlas, 2, 2, 383, 210,
                        false);

        final BitmapTextureAtlas loadingScreenBkgTextureAtlas = new BitmapTextureAtlas(
                512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Same for the background: a 482x802 region is cut from a 512x1024 atlas.
        BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                loadingScreenBkgTextureAtlas, this, "gfx/splash_BG.png", 1, 1);
        this.mLoadingScreenBkgTextureRegion = TextureRegionFactory
                .extractFromTexture(loadingScreenBkgTextureAtlas, 2, 2, 482,
                        802, false);

        // Both atlases must be loaded by the texture manager before the sprites built in
        // onLoadScene can draw.
        this.getEngine().getTextureManager()
                .loadTexture(loadingScreenTextureAtlas);
        this.getEngine().getTextureManager()
                .loadTexture(loadingScreenBkgTextureAtlas);
    }

    @Override
    public Scene onLoadScene() {

        final Scene scene = new Scene();

        // bkg sprite
        this.sptBkg = new Sprite(0, 0, this.mLoadingScreenBkgTextureRegion) {

            @Override
            protected void onInitDraw(GL10 pGL) {
                super.onInitDraw(pGL);
                // Dithering is enabled for the background's drawing.
                GLHelper.enableDither(pGL);
            }
        };

        this.sptBkg.setScaleCenter(0, 0);
        // Stretches the background to the camera without keeping its aspect; for 720x1280 the
        // scales are about 1.49 and 1.60.
        this.sptBkg.setScaleX(Splash.CAMERA_WIDTH
                / this.sptBkg.getWidth());
        this.sptBkg.setScaleY(Splash.CAMERA_HEIGHT
                / this.sptBkg.getHeight());

        scene.attachChild(this.sptBkg);

        // logo sprite
        this.sptLogo = new Sprite(0, 0, this.mLoadingScreenTextureRegion);
        // Putting the scale origin at the centre makes the animation grow the logo around its
        // middle, so it stays centred.
        this.sptLogo.setScaleCenter(
                this.sptLogo.getWidth() * 0.5f, this.sptLogo.getHeight() * 0.5f);
        this.sptLogo.setRotationCenter(
                this.sptLogo.getWidth() * 0.5f, this.sptLogo.getHeight() * 0.5f);

        // Caps the logo at 80% of the camera width. At 400 wide the factor is 320/383 ≈ 0.84; at
        // 720 wide, 383 is under 576, so the factor is 1.
        float maxScaleX = this.sptLogo.getWidth() >= Splash.CAMERA_WIDTH * 0.8f ?
                Splash.CAMERA_WIDTH * 0.8f / this.sptLogo.getWidth() : 1f;

        // The logo is placed before any scale is set, so its scaled size equals the region size.
        // For 720x1280, x = (720-383)/2 = 168.5 and y = (1280-210)*0.45 = 481.5, slightly above
        // centre.
        this.sptLogo
                .setPosition((Splash.CAMERA_WIDTH - this.sptLogo.getWidthScaled()) * 0.5f,
                        (Splash.CAMERA_HEIGHT - this.sptLogo.getHeightScaled()) * 0.45f);

        // Matches the modifier's start value, so the logo does not show at another size before the
        // animation's first step.
        this.sptLogo.setScale(maxScaleX * SPLASH_SCALE_FROM);

        // Example: with a factor of 1, the scale rises from 0.9 to 1.0 over 2 seconds.
        this.sptLogo.registerEntityModifier(new ScaleModifier(
                SPLASH_DURATION, maxScaleX * SPLASH_SCALE_FROM, maxScaleX
                * SPLASH_SCALE_TO,
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier,
                            IEntity pItem) {
                        // not used
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier,
                            IEntity pItem) {
                        // While a Facebook login runs, the menu is opened from the login's
                        // success and error callbacks instead.
                        if (!isTryingToLoginToFacebook) {
                            startMainMenuActivity();
                        }
                    }
                }, IEaseFunction.DEFAULT));

        scene.attachChild(this.sptLogo);

        return scene;
    }

    @Override
    public void onLoadComplete() {
        // Ads start only for players that BillingManager does not report as VIP.
        if (!BillingManager.isPlayerVip(getApplicationContext())) {
            SmartAdsHelper.initialize(appEngineHelper);
        }

        isTryingToLoginToFacebook = false;

        // Login is tried only when the launching intent carries data and no valid session exists;
        // otherwise the animation listener opens the menu.
        if (getIntent().getData() != null) {
            if (!FacebookManager.instance().isValidSession()) {
                isTryingToLoginToFacebook = true;
                // Both success and error open the menu, so a failed login does not keep the splash
                // on screen.
                FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {
                    @Override
                    public void onUserData(Object user) {
                        startMainMenuActivity();
                    }

                    @Override
                    public void onError(String message) {
                        startMainMenuActivity();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is then passed to FacebookManager, whose login may have been started in
        // onLoadComplete.
        MainMenu.setRequestedNewWindow(false);

        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fires the app_initialized trigger and records the startup before opening MainMenu; finishing
     * removes the splash from the back stack.
     */
    private void startMainMenuActivity() {
        AppEngineHelper.executeTrigger("app_initialized");
        InstallationStatManager.INSTANCE.registerAppStartup(getApplicationContext());
        startActivity(new Intent(Splash.this, MainMenu.class));
        Splash.this.finish();
    }

}

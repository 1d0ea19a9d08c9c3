// Stands in for AndEngine (GLES1): the activity that runs the engine's life cycle.
package org.anddev.andengine.ui.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

/**
 * onCreate: onLoadEngine, the engine options, onSetContentView. The first resume: onLoadResources,
 * onLoadScene, onLoadComplete; every resume (or regained window focus) then starts the engine and
 * calls onResumeGame; a pause (or lost window focus) stops it and calls onPauseGame. onDestroy
 * stops it and calls onUnloadResources, leaving mEngine usable.
 */
public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;
    private boolean mGameLoaded;
    private boolean mResumed;
    private boolean mPaused = true;

    public abstract Engine onLoadEngine();

    public abstract void onLoadResources();

    public abstract Scene onLoadScene();

    public abstract void onLoadComplete();

    public void onResumeGame() {
    }

    public void onPauseGame() {
    }

    public void onUnloadResources() {
    }

    public Engine getEngine() {
        return mEngine;
    }

    public void runOnUpdateThread(final Runnable pRunnable) {
        mEngine.runOnUpdateThread(pRunnable);
    }

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = onLoadEngine();
        final EngineOptions engineOptions = mEngine.getEngineOptions();
        if (engineOptions.isFullscreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(engineOptions.getScreenOrientation() == EngineOptions.ScreenOrientation.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        onSetContentView();
    }

    protected void onSetContentView() {
        mRenderSurfaceView = new RenderSurfaceView(this);
        mRenderSurfaceView.setRenderer(mEngine);
        setContentView(mRenderSurfaceView, createSurfaceViewLayoutParams());
    }

    protected FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        doResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        doPause();
    }

    @Override
    public void onWindowFocusChanged(final boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);
        if (pHasWindowFocus && mResumed) {
            doResume();
        } else if (!pHasWindowFocus) {
            doPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEngine.stop();
        onUnloadResources();
    }

    /**
     * Unlike AndEngine, which here also resumes the render surface view and the engine, this stub
     * only starts the engine.
     */
    private void doResume() {
        if (!mPaused || isFinishing()) {
            return;
        }
        if (!mGameLoaded) {
            onLoadResources();
            final Scene scene = onLoadScene();
            mEngine.onLoadComplete(scene);
            onLoadComplete();
            mGameLoaded = true;
        }
        mPaused = false;
        mEngine.start();
        onResumeGame();
    }

    /**
     * AndEngine also pauses the render surface view here; this stub does not.
     */
    private void doPause() {
        if (!mPaused) {
            mPaused = true;
            mEngine.stop();
            onPauseGame();
        }
    }
}

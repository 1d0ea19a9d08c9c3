// Stands in for AndEngine (GLES1): the engine, ticked on the main looper instead of an update thread; draws nothing.
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.UpdateHandlerList;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * While started, ticks every STEP_MILLIS of SystemClock time on the main looper (so Robolectric's
 * idleFor advances game time). A tick handles, in order: the queued touches, the runnables posted
 * with runOnUpdateThread (first posted first; those posted meanwhile wait for the next tick), the
 * engine's update handlers, then the scene. Surface touches become scene touches in camera
 * coordinates.
 */
public class Engine implements View.OnTouchListener {
    private static final long STEP_MILLIS = 16;
    private static final float MAX_STEP_SECONDS = 0.1f;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final UpdateHandlerList mUpdateHandlers = new UpdateHandlerList();
    private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
    private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private boolean mRunning;
    private long mLastTickMillis;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            final long now = SystemClock.uptimeMillis();
            float seconds = (now - mLastTickMillis) / 1000f;
            mLastTickMillis = now;
            while (mRunning && seconds > MAX_STEP_SECONDS) {
                onUpdate(MAX_STEP_SECONDS);
                seconds -= MAX_STEP_SECONDS;
            }
            if (mRunning) {
                onUpdate(seconds);
            }
            if (mRunning) {
                mHandler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public Engine(final EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
    }

    public EngineOptions getEngineOptions() {
        return mEngineOptions;
    }

    public Camera getCamera() {
        return mEngineOptions.getCamera();
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public Scene getScene() {
        return mScene;
    }

    public void setScene(final Scene pScene) {
        mScene = pScene;
    }

    public void onLoadComplete(final Scene pScene) {
        setScene(pScene);
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mLastTickMillis = SystemClock.uptimeMillis();
            mHandler.postDelayed(mTick, STEP_MILLIS);
        }
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        mUpdateHandlers.remove(pUpdateHandler);
    }

    /** Runs pRunnable at the start of the next tick; may be called from any thread. */
    public void runOnUpdateThread(final Runnable pRunnable) {
        synchronized (mRunnables) {
            mRunnables.add(pRunnable);
        }
    }

    /** Surface touches, while the engine runs; the surface's size maps onto the camera. */
    @Override
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        if (!mRunning) {
            return false;
        }
        final int action = pMotionEvent.getActionMasked();
        if (action <= TouchEvent.ACTION_OUTSIDE) {
            final float[] xy = getCamera().convertSurfaceToSceneCoordinates(pMotionEvent.getX(), pMotionEvent.getY(),
                    pView.getWidth(), pView.getHeight());
            onSceneTouchEvent(TouchEvent.obtain(xy[0], xy[1], action, pMotionEvent.getPointerId(0)));
        }
        return true;
    }

    /** A touch in scene coordinates: queued for the next tick if the touch options ask so. */
    public void onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        if (mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
            synchronized (mTouchEvents) {
                mTouchEvents.add(pSceneTouchEvent);
            }
        } else if (mScene != null) {
            mScene.onSceneTouchEvent(pSceneTouchEvent);
        }
    }

    /** One tick of pSecondsElapsed game time. */
    public void onUpdate(final float pSecondsElapsed) {
        final TouchEvent[] touchEvents;
        synchronized (mTouchEvents) {
            touchEvents = mTouchEvents.toArray(new TouchEvent[0]);
            mTouchEvents.clear();
        }
        for (final TouchEvent touchEvent : touchEvents) {
            if (mScene != null) {
                mScene.onSceneTouchEvent(touchEvent);
            }
        }
        final Runnable[] runnables;
        synchronized (mRunnables) {
            runnables = mRunnables.toArray(new Runnable[0]);
            mRunnables.clear();
        }
        for (final Runnable runnable : runnables) {
            runnable.run();
        }
        mUpdateHandlers.onUpdate(pSecondsElapsed);
        if (mScene != null) {
            mScene.onUpdate(pSecondsElapsed);
        }
    }
}

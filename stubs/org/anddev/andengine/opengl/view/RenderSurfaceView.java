// Stands in for AndEngine (GLES1): the surface the engine draws on; a plain view here that hands its touches to the engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.View;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends View {
    public RenderSurfaceView(final Context pContext) {
        super(pContext);
    }

    public void setRenderer(final Engine pEngine) {
        setOnTouchListener(pEngine);
    }
}

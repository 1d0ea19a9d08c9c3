// Stands in for AndEngine (GLES1): the update handlers of the engine or an entity.
package org.anddev.andengine.engine.handler;

import java.util.ArrayList;

/**
 * Ticks its handlers from the last registered to the first. A handler may register or unregister
 * handlers (itself included) from its callback: one added then waits for the next tick, one
 * removed is not ticked any more.
 */
public class UpdateHandlerList extends ArrayList<IUpdateHandler> {
    private static final IUpdateHandler[] NONE = new IUpdateHandler[0];

    public void onUpdate(final float pSecondsElapsed) {
        final IUpdateHandler[] handlers = toArray(NONE);
        for (int i = handlers.length - 1; i >= 0; i--) {
            if (contains(handlers[i])) {
                handlers[i].onUpdate(pSecondsElapsed);
            }
        }
    }
}

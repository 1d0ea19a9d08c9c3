/*
 * Called by EventDispatcher, on the posting thread, with each event of its types.
 */
package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;

public interface IEventObserver {
    void notifyEvent(Event event);
}

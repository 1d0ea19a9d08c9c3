package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide observer registry, by event type. An observer is registered once per type
 * however often it is added. Events are delivered at once, on the posting thread, to the
 * observers registered when the event was posted, so that an observer may remove itself (or add
 * others) while it is notified.
 */
public class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();
    private final Map<String, List<IEventObserver>> observers = new HashMap<>();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public synchronized void addObserver(String type, IEventObserver observer) {
        List<IEventObserver> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String type, IEventObserver observer) {
        List<IEventObserver> list = observers.get(type);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postEvent(String type, Object sender) {
        postEvent(type, sender, null);
    }

    public void postEvent(String type, Object sender, Map<String, Object> attributes) {
        List<IEventObserver> snapshot;
        synchronized (this) {
            List<IEventObserver> list = observers.get(type);
            snapshot = list != null ? new ArrayList<>(list) : new ArrayList<IEventObserver>();
        }
        // No observer asks who sent an event, so the sender is not handed on.
        Event event = new Event(type, attributes);
        for (IEventObserver observer : snapshot) {
            observer.notifyEvent(event);
        }
    }
}

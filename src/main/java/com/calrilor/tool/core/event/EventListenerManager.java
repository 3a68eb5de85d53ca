/*
 * Maps event names to listeners and calls them synchronously on the firing thread, in registration
 * order; an unknown name fires nothing.
 */
package com.calrilor.tool.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners by event name.
 */
public class EventListenerManager {

    /**
     * Concurrent map and copy-on-write lists let listeners register while an event is being fired.
     */
    private static final Map<String, List<BaseEventListener>> listeners = new ConcurrentHashMap<>();

    public static void addEventListener(String eventName, BaseEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public static void fireEvent(String eventName) {
        EventBean eventBean = new EventBean(eventName);
        for (BaseEventListener listener : listeners.getOrDefault(eventName, List.of())) {
            listener.fireEvent(eventBean);
        }
    }
}

package com.solvalor.barcelona.util;

import com.google.common.eventbus.EventBus;

/**
 * An event bus with at most one listener: each setListener replaces the previous one. Events
 * go, on the posting thread, to the listener's @Subscribe methods.
 */
public class SingleListenerBus {

    private final EventBus eventBus = new EventBus();
    private Object listener;

    public void setListener(Object listener) {
        // Unregistering first means the old listener gets no more events; null just clears the
        // listener.
        if (this.listener != null) {
            eventBus.unregister(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            eventBus.register(listener);
        }
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}

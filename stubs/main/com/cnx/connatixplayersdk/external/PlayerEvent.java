/*
 * Stand-in for the Connatix player SDK's PlayerEvent: one event a player raised, with its details.
 */
package com.cnx.connatixplayersdk.external;

import java.util.Map;

public final class PlayerEvent {

    private final EventType eventType;
    private final Map<String, Object> eventMap;

    public PlayerEvent(EventType eventType, Map<String, Object> eventMap) {
        this.eventType = eventType;
        this.eventMap = eventMap;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Map<String, Object> getEventMap() {
        return eventMap;
    }

    public EventType component1() {
        return eventType;
    }

    public Map<String, Object> component2() {
        return eventMap;
    }
}

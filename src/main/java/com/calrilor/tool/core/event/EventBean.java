package com.calrilor.tool.core.event;

/**
 * An event by name, handed to its listeners.
 */
public class EventBean {

    private final String name;

    public EventBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

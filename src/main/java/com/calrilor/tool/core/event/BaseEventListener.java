package com.calrilor.tool.core.event;

/**
 * Base for callbacks that EventListenerManager invokes with each fired event.
 */
public abstract class BaseEventListener {

    public abstract void fireEvent(EventBean eventBean);
}

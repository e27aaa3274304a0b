// Stand-in for com.ypy.eventbus.EventBus (an EventBus 2 copy under its own package): every call is handed
// on to de.greenrobot:eventbus 2.4.0, which calls the subscribers' onEventMainThread(...) on the main thread.
package com.ypy.eventbus;

public class EventBus {

    private static final EventBus sDefault = new EventBus();

    /**
     * Private, unlike EventBus 2's public constructor.
     */
    private EventBus() {
    }

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}

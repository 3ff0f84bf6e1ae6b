/*
 * Pairs an event type string with the subscriber it targets; its id joins the two as
 * "type|subscriberId", matching the id built by the static helpers.
 */
package com.zenravel.client.android.mobyk.object.action.event;

public abstract class Event {

    String mEventType;
    ISubscriber subscriber;

    public Event(String type, ISubscriber subscriber) {
        super();
        this.mEventType = type;
        this.subscriber = subscriber;
    }

    /**
     * Stores the enum's string value, so ids match those made with the String constructor.
     */
    @Deprecated
    public Event(EventTypeEnum type, ISubscriber subscriber) {
        super();
        this.mEventType = type.getValue();
        this.subscriber = subscriber;
    }

    public String getEventId() {
        return generateEventId(this.mEventType, this.subscriber);
    }

    /**
     * For example type "click" and subscriber id "btn1" give "click|btn1"; a null subscriber
     * throws NullPointerException.
     */
    public static String generateEventId(String eventType, ISubscriber subscriber) {
        return eventType + "|" + subscriber.getSubscriberId();
    }

    public static String generateEventId(EventTypeEnum type, ISubscriber subscriber) {
        return generateEventId(type.getValue(), subscriber);
    }

    public String getEventType() {
        return this.mEventType;
    }

    public ISubscriber getSubscriber() {
        return this.subscriber;
    }

}

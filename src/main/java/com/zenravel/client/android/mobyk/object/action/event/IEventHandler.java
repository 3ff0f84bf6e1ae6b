/*
 * Sets the contract for tying macro lists to an event type and subscriber, removing them again,
 * and publishing an event with arguments, optionally inside a context container.
 */
package com.zenravel.client.android.mobyk.object.action.event;

import com.zenravel.plugin.context.IContextContainer;

import java.util.List;
import java.util.Map;

public interface IEventHandler {

    void registerEvent(String eventType, ISubscriber subscriber, List<MacroScriptVo> event);

    void unRegisterEvent(String eventType, ISubscriber subscriber);

    void publish(Event event, Map<String, Object> args);

    void publish(Event event, Map<String, Object> args, IContextContainer context);

}

/*
 * Carries an event of a given type for a context instruction subscriber, along with a result map
 * and the script-level context container. Only the container has a getter; the result field is
 * package-private.
 */
package com.zenravel.plugin.context;

import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionVo;

import java.util.Map;

public class ContextEvent extends Event {
    Map<String, Object> result;
    IContextContainer scriptContextContainer;

    public ContextEvent(EventTypeEnum eventType, ContextInstructionVo subscriber, Map<String, Object> result, IContextContainer scriptContextContainer)
    {
        super(eventType, subscriber);
        this.result = result;
        this.scriptContextContainer = scriptContextContainer;
    }

    public IContextContainer getScriptContextContainer() {
        return scriptContextContainer;
    }
}

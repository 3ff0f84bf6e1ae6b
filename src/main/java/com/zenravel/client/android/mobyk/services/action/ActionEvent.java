/*
 * An Event that also carries the script context container in effect when it was raised, alongside
 * the event type and action handed to Event.
 */
package com.zenravel.client.android.mobyk.services.action;

import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.plugin.context.IContextContainer;

public class ActionEvent extends Event {

    /**
     * Package-visible and set only by the constructor; the getter returns it as given.
     */
    IContextContainer scriptContextContainer;

    /**
     * @param eventType
     * @param actionVo
     * @param scriptContextContainer
     */
    public ActionEvent(EventTypeEnum eventType, ActionVo actionVo, IContextContainer scriptContextContainer) {
        super(eventType, actionVo);
        this.scriptContextContainer = scriptContextContainer;
    }

    /**
     * @return the scriptContextContainer
     */
    public IContextContainer getScriptContextContainer() {
        return scriptContextContainer;
    }
}

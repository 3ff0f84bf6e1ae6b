/*
 * Event raised by an element view: both constructors pass the element's VO to Event and keep the
 * view itself as sender, so handlers can reach the live view.
 */
package com.zenravel.client.android.mobyk.view.element;

import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;

public class ElementEvent extends Event {
	
	private ElementViewInterface sender;

	@Deprecated
	public ElementEvent(final EventTypeEnum eventType, final ElementViewInterface elementViewInterface) {
		super(eventType, elementViewInterface.getElementVo());
		sender = elementViewInterface;
	}
	
	/**
	 * String form, used by ButtonElementView with ON_CLICK's value.
	 */
	public ElementEvent(final String eventType, final ElementViewInterface elementViewInterface) {
		super(eventType, elementViewInterface.getElementVo());
		sender = elementViewInterface;
	}

	public ElementViewInterface getSender() {
		return sender;
	}	
}

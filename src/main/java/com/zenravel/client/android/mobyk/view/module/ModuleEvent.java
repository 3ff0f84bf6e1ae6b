/*
 * Builds an event, named by a string or an EventTypeEnum, whose payload is the module model of the
 * given module view rather than the view itself.
 */
package com.zenravel.client.android.mobyk.view.module;

import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.view.module.header.IModule;

public class ModuleEvent extends Event{

	public ModuleEvent(String name, IModule moduleView){
		super(name, moduleView.getModule());
	}
	
	public ModuleEvent(EventTypeEnum name, IModule moduleView){
		super(name, moduleView.getModule());
	}
}

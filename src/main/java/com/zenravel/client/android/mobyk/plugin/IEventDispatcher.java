/*
 * Contract for sending an event either as a ModuleEvent with a parameter map or as a named type
 * with a data map.
 */
package com.zenravel.client.android.mobyk.plugin;

import com.zenravel.client.android.mobyk.view.module.ModuleEvent;

import java.util.HashMap;
import java.util.Map;

public interface IEventDispatcher {

    void dispatch(ModuleEvent module_event, Map<String, Object> params);
    void dispatch(String eventType,HashMap<String,Object> data);
}

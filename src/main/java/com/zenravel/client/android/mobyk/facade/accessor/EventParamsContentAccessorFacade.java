/*
 * Exposes an event's parameter map to plugins and wraps three known entries in accessors.
 * "current_body" becomes a live ModuleView accessor, "previous_body" becomes module data only, and
 * "current_element" becomes an element accessor.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.plugin.context.accessor.IEventParamsContentAccessor;
import com.zenravel.plugin.context.accessor.IModuleContentAccessor;

import java.util.Map;

public class EventParamsContentAccessorFacade implements IEventParamsContentAccessor {

	Map<String, Object> params;

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> result) {
		params = result;
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public Object getParam(String paramName) {
		// Null when no map was set or when the name is absent.
		return params != null ? params.get(paramName) : null;
	}

	@Override
	public IModuleContentAccessor getCurrentBody() {
		ModuleAccessorFacade facade = null;
		if (getParam("current_body") != null){
			facade = new ModuleAccessorFacade();
			facade.setModule((ModuleView) params.get("current_body"));
			// Must follow setModule, since the container is read from the module just set;
			// getElement then searches that module's views.
			facade.setContainer(facade.getModule().getElementContainer());
		}
		return facade;
	}

	@Override
	public IModuleContentAccessor getPreviousBody() {
		ModuleVoAccessorFacade facade = null;
		if (getParam("previous_body") != null){
			facade = new ModuleVoAccessorFacade();
			// The previous body is data without views, so its accessor cannot find elements.
			facade.setModule((ModuleVo)params.get("previous_body"));
		}
		return facade;
	}

	@Override
	public Object getCurrentElement() {
		// The entry must implement ElementViewInterface, or the cast throws ClassCastException.
		return getParam("current_element") != null ?
				new ElementAccessorFacade((ElementViewInterface)params.get("current_element")) : null;
	}
}

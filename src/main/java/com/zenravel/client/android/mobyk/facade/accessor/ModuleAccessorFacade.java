/*
 * Exposes a module view to plugins, with element lookup done in a separately set layout that
 * callers may point at a sub-container.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.plugin.context.accessor.IElementContentAccessor;
import com.zenravel.plugin.context.accessor.IModuleContentAccessor;

import java.util.List;

public class ModuleAccessorFacade implements IModuleContentAccessor {

	protected RelativeLayout container;
	protected ModuleView module;


	public RelativeLayout getContainer() {
		return container;
	}

	public void setContainer(RelativeLayout container) {
		this.container = container;
	}

	public ModuleView getModule() {
		return module;
	}

	public void setModule(ModuleView module) {
		this.module = module;
	}



	@Override
	public Object getData() {
		return module;
	}

	@Override
	public IElementContentAccessor getElement(String uid) {
		if (container != null){
			// Finds the view whose tag equals uid in the container or its descendants; that view
			// must implement ElementViewInterface.
			ElementViewInterface eltv = (ElementViewInterface)container.findViewWithTag(uid);
			if (eltv != null){
				return new ElementAccessorFacade(eltv);
			}
		}
		return null;
	}

	@Override
	public List<String> getTags() {
		// Requires module to be set, unlike getUid, which returns null for a missing module.
		return module.getModule().getTags();
	}

	@Override
	public String getUid() {
		return module != null ? module.getModule().getUid() : null;
	}
}

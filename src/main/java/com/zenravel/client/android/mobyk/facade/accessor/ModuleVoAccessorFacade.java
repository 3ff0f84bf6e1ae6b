/*
 * Exposes module data without views to plugins, so element lookup has nothing to search.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.plugin.context.accessor.IElementContentAccessor;
import com.zenravel.plugin.context.accessor.IModuleContentAccessor;

import java.util.List;

public class ModuleVoAccessorFacade implements IModuleContentAccessor {

	ModuleVo module;

	@Override
	public IElementContentAccessor getElement(String uid) {
		return null;
	}

	@Override
	public List<String> getTags() {
		// Requires setModule to have been called, while getUid and getData tolerate a missing
		// module.
		return module.getTags();
	}

	@Override
	public String getUid() {
		return module != null ? module.getUid() : null;
	}

	@Override
	public Object getData() {
		return module;
	}

	public void setModule(ModuleVo value) {
		module = value;

	}
}

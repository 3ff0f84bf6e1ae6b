/*
 * Describes a body module that reports its type as BLANK_PAGE and always claims to contain
 * elements; all JSON handling is inherited from BodyModuleVo.
 */
package com.zenravel.client.android.mobyk.object.modules;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONObject;

public class BlankPageModuleVo extends BodyModuleVo {

	private static final long serialVersionUID = 1L;

	public BlankPageModuleVo(JSONObject json) throws MobyKException {
		super(json);
	}

	@Override
	@Deprecated
	public ModuleType getType() {
		return ModuleType.BLANK_PAGE;
	}

	@Override
	public boolean containElement() {
		return true;
	}
}

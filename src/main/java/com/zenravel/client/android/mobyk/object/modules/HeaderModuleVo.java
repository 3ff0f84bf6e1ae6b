/*
 * Describes a header module: it adds the "$HEADER" tag to the inherited tags when built, reports
 * the HEADER type and always says it contains elements.
 */
package com.zenravel.client.android.mobyk.object.modules;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONObject;

public class HeaderModuleVo extends ModuleVo {

	private static final long serialVersionUID = 1L;

    public HeaderModuleVo(JSONObject json) throws MobyKException{
		super(json);
		this.tags.add("$HEADER");
	}

    @Override
    @Deprecated
    public ModuleType getType() {
        return ModuleType.HEADER;
    }

    @Override
	public boolean containElement() {
		return true;
	}

}

/*
 * Module value object built from the same module JSON as its BlankPageModuleVo parent; it differs
 * only in reporting the EMPTY module type and in always answering true to containElement.
 */
package com.zenravel.client.android.mobyk.object.modules.submodules;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;

import org.json.JSONObject;

public class EmptyModuleVo extends BlankPageModuleVo {

    private static final long serialVersionUID = 1L;

    /**
     * @param moduleJSON - module's content
     * @throws MobyKException
     */
    public EmptyModuleVo(JSONObject moduleJSON) throws MobyKException {
        super(moduleJSON);
    }

    @Override
    @Deprecated
    public ModuleType getType() {
        return ModuleType.EMPTY;
    }

    @Override
    public boolean containElement() {
        // This is a constant answer that does not depend on the JSON content.
        return true;
    }

}

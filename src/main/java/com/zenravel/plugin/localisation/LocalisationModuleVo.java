/*
 * Module value object that adds no state to BlankPageModuleVo; both constructors pass a JSON
 * object to the superclass, which may throw MobyKException.
 */
package com.zenravel.plugin.localisation;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;

import org.json.JSONObject;

public class LocalisationModuleVo extends BlankPageModuleVo {

    private static final long serialVersionUID = -5602673738302592217L;

    public LocalisationModuleVo (JSONObject moduleJSON) throws MobyKException {
        super(moduleJSON);
    }

    public LocalisationModuleVo (BlankPageModuleVo module) throws MobyKException {
        super(module.getJsonObjet());
    }

}

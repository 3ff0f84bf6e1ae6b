/*
 * A logout action that adds no JSON fields beyond ActionVo and only overrides getServiceType,
 * returning 2 as the other auth actions do.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

import org.json.JSONObject;

public class MurLogoutActionVo extends ActionVo {

    public MurLogoutActionVo(JSONObject jsonObject) throws MobyKException {
        super(jsonObject);
    }

    @Override
    public int getServiceType() {
        return 2;
    }
}

/*
 * An auth action with no fields of its own: it parses only what ActionVo reads, and reports
 * service type 2 like the other auth actions.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

import org.json.JSONObject;

public class MurGenericActionVo extends ActionVo {

    public MurGenericActionVo(JSONObject jsonObject) throws MobyKException {
        super(jsonObject);
    }

    @Override
    public int getServiceType() {
        return 2;
    }


}

/*
 * User record stored as a mobyt JSON object. Login and email are written into its "mobyt" object,
 * and four negative field ids are answered from user accessors instead of the generic field
 * lookup.
 */
package com.zenravel.client.android.mobyk.object.auth;

import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MurUserVo extends MobytVo {

    public MurUserVo() {
        super();
    }

    public MurUserVo(JSONObject mobytJSON) {
        super(mobytJSON);
    }

    public MurUserVo(List<CollectMappingItemVo> mappingCollection) {
        super(mappingCollection);
    }

    /**
     * If the JSON has no "mobyt" object, the JSONException is printed and nothing is stored;
     * setLogin behaves the same way.
     */
    public void setEmail(String email) {
        try {
            getJSON().getJSONObject("mobyt").put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLogin(String login) {
        try {
            getJSON().getJSONObject("mobyt").put("login", login);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 unless a role is found. An explicit "mobyt.role" integer wins; otherwise the first
     * space-separated token of field -102 is parsed, so "3 Editor" gives 3. Failures to read or
     * parse keep 1.
     */
    public int getRoleId() {
        int roleId = 1;
        try {
            if(getJSON().getJSONObject("mobyt").has("role")) {
                roleId = getJSON().getJSONObject("mobyt").getInt("role");
            } else {
                String strRole = getContentInMobytfields(-102).toString();
                String[] roleArray = strRole.split(" ");
                if (roleArray.length > 0) {
                    roleId = Integer.parseInt(roleArray[0]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return roleId;
    }

    @Override
    public Object getContentByFieldId(Integer fieldId) {
        // Ids -104, -100, -101 and -102 map to uid, login, email and the role id as text, in that
        // order. Every other id goes to the parent lookup.
        return fieldId == -104 ? getUserUid() :
                fieldId == -100 ? getLogin() :
                        fieldId == -101 ? getEmail() :
                                fieldId == -102 ? "" + getRoleId() :
                                        super.getContentByFieldId(fieldId);
    }
}

/*
 * Describes a login action. The uids of the form elements that hold the login, the password and
 * the optional auto-login choice are read from JSON. The login and password values themselves are
 * set later through setters. getServiceType returns 2, the same value as the other auth actions
 * shown.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.ActionVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MurAuthenticateActionVo extends ActionVo {

    private String loginElementUid;
    private String passwordElementUid;
    boolean autoLogValue;
    String autoLogElementUid;
    private String login;
    private String password;

    public MurAuthenticateActionVo (JSONObject object) throws MobyKException {
        super(object);
        try {
            // getString and getBoolean throw when their key is absent, so loginElementUid,
            // passwordElementUid and autoLogValue are required, unlike autoLogElementUid.
            loginElementUid = object.getString("loginElementUid");
            passwordElementUid = object.getString("passwordElementUid");
            autoLogValue = object.getBoolean("autoLogValue");
            if (!object.isNull("autoLogElementUid")) {
                autoLogElementUid = object.getString("autoLogElementUid");
            }
        } catch (JSONException e) {
            new MobyKException(e.getMessage(),e);
        }
    }

    /**
     * login and password are never read from JSON; they stay null until setLogin and setPassword
     * are called.
     */
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginElementUid() {
        return loginElementUid;
    }

    public String getPasswordElementUid() {
        return passwordElementUid;
    }

    @Override
    public int getServiceType() {
        return 2;
    }

    public boolean isAutoLogValue() {
        return autoLogValue;
    }

    public String getAutoLogElementUid() {
        return autoLogElementUid;
    }
}

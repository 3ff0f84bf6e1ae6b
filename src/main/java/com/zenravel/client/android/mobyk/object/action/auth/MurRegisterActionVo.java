/*
 * A registration action built on the profile-update action. After the parent reads the optional
 * mail element uid, it requires the login and password element uids and the auto-login flag, and
 * accepts an optional auto-login element uid. The login and password values are filled in later
 * through setters.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONException;
import org.json.JSONObject;

public class MurRegisterActionVo extends MurUpdateProfileActionVo {

    private static final String TAG = "MurRegisterActionVo";

    String loginElementUid;
    String passwordElementUid;
    boolean autoLogValue;
    String autoLogElementUid;
    String login;
    String password;


    /**
     * Reads no JSON and leaves every field at its default, null or false.
     */
    public MurRegisterActionVo() {
    }

    public MurRegisterActionVo(JSONObject object) throws MobyKException {
        super(object);
        try {
            // These reads run after super(object), so a JSON failure in the parent stops
            // construction before them. A missing key here is wrapped in MobyKException.
            loginElementUid = object.getString("loginElementUid");
            passwordElementUid = object.getString("passwordElementUid");
            autoLogValue = object.getBoolean("autoLogValue");
            if (!object.isNull("autoLogElementUid")) {
                autoLogElementUid = object.getString("autoLogElementUid");
            }
        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(),e);
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * login and password are never set from JSON and stay null until their setters run.
     */
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPasswordElementUid() {
        return passwordElementUid;
    }

    public String getLoginElementUid() {
        return loginElementUid;
    }

    public boolean isAutoLogValue() {
        return autoLogValue;
    }

    public String getAutoLogElementUid() {
        return autoLogElementUid;
    }

    @Override
    public int getServiceType() {
        return 2;
    }
}

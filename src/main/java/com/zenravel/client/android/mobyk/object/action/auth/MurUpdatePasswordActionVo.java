/*
 * Describes a password change. The JSON must name the form elements for the old and the new
 * password, and both password values are set later by the caller. Before execution it copies this
 * action's locales into the content accessor taken from the context.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;

import org.json.JSONException;
import org.json.JSONObject;

public class MurUpdatePasswordActionVo extends ActionVo {

    private final static String TAG = "MurUpdatePasswordActionVo";

    private String oldPasswordElementUid;
    private String passwordElementUid;
    private String oldPassword;
    private String password;

    public MurUpdatePasswordActionVo(JSONObject object) throws MobyKException {
        super(object);
        try {
            // Both uids are required: getString throws on a missing key, and that error becomes a
            // MobyKException.
            oldPasswordElementUid = object.getString("oldPasswordElementUid");
            passwordElementUid = object.getString("passwordElementUid");
        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    @Override
    public int getServiceType() {
        return 2;
    }

    /**
     * oldPassword and password are never read from JSON and stay null until their setters run.
     */
    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPasswordElementUid() {
        return oldPasswordElementUid;
    }

    public String getPasswordElementUid() {
        return passwordElementUid;
    }

    @Override
    public void preExecuteAction(IMobyContext myContext, IContentAccessor rootContentAccessorFacade) {
        super.preExecuteAction(myContext,rootContentAccessorFacade);

        //update context locales with scope::locales
        //this could override the scope previous values
        IContentAccessor accessor = myContext.getContentAccessor();
        // As in the forgot-password action, the locales are written to myContext's accessor, not
        // to the rootContentAccessorFacade argument.
        accessor.setLocales(getLocales());
    }
}

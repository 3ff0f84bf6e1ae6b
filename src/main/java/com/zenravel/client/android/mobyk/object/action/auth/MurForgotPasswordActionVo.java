/*
 * Describes a forgot-password request. Its JSON must name the form element that holds the e-mail,
 * and the address itself is supplied through setMail. Before execution it copies this action's
 * locales into the context's content accessor.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;

import org.json.JSONException;
import org.json.JSONObject;

public class MurForgotPasswordActionVo extends ActionVo {

    private static final String TAG = "MurForgotPasswordActionVo";

    private String mailElementUid;
    private String mail;

    public MurForgotPasswordActionVo(JSONObject object) throws MobyKException {
        super(object);
        try {
            // Required: a missing mailElementUid fails construction with MobyKException.
            this.mailElementUid = object.getString("mailElementUid");
        }catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    @Override
    public int getServiceType() {
        return 2;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getMailElementUid() {
        return mailElementUid;
    }

    @Override
    public void preExecuteAction(IMobyContext myContext, IContentAccessor rootContentAccessorFacade) {
        super.preExecuteAction(myContext,rootContentAccessorFacade);

        //update context locales with scope::locales
        //this could override the scope previous values
        IContentAccessor accessor = myContext.getContentAccessor();
        // The locales go to the accessor from myContext, not to the rootContentAccessorFacade
        // argument.
        accessor.setLocales(this.getLocales());
    }
}

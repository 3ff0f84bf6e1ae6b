/*
 * A profile-update form action that extends the form-submit base with an optional e-mail element
 * uid; the e-mail value itself arrives through setMail. It is the parent of the registration
 * action.
 */
package com.zenravel.client.android.mobyk.object.action.auth;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.AbstractFormSubmitVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MurUpdateProfileActionVo extends AbstractFormSubmitVo {

    private static final String TAG = "MurUpdateProfileAction";

    private String mailElementUid;
    private String mail;

    /**
     * Reads no JSON and leaves mailElementUid and mail null; the registration action's no-argument
     * constructor goes through it.
     */
    public MurUpdateProfileActionVo() {}

    public MurUpdateProfileActionVo(JSONObject object) throws MobyKException {
        super(object);
        try {
            //optional, we don't always have a mail form element
            if (!object.isNull("mailElementUid")) {
                this.mailElementUid = object.getString("mailElementUid");
            }
        } catch (JSONException e) {
            // Only a mailElementUid that is present can fail here; an absent one leaves the field
            // null.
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
}

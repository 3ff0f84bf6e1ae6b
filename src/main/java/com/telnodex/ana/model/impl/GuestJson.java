/*
 * Gson-bound guest record that implements the guest view. Its lists are declared with concrete
 * element classes so Gson knows what to build, and the getters widen them to interface types. The
 * getters return the stored references, so a caller holding a list sees the same object this
 * record keeps.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IGuest;
import com.telnodex.ana.model.enums.GuestStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class GuestJson implements IGuest {
    @SerializedName("guestId")
    @Expose
    private String mGuestId;

    @SerializedName("login")
    @Expose
    private String mLogin;

    @SerializedName("firstName")
    @Expose
    private String mFirstName;

    @SerializedName("lastName")
    @Expose
    private String mLastName;

    @SerializedName("languageCode")
    @Expose
    private String mLanguageCode;

    /**
     * Null, not empty, when the JSON has no emails key, so callers must check before iterating.
     */
    @SerializedName("emails")
    @Expose
    private List<EmailJson> mEmails;

    /**
     * A status string that matches no constant leaves this field null.
     */
    @SerializedName("guestStatus")
    @Expose
    private GuestStatus mGuestStatus;

    @SerializedName("createdAt")
    @Expose
    private Date mCreatedAt;

    @SerializedName("modifiedAt")
    @Expose
    private Date mModifiedAt;

    @SerializedName("mobiles")
    @Expose
    private List<ApiMobileJson> mMobiles;

    public String getGuestId() {
        return this.mGuestId;
    }

    public String getLogin() {
        return this.mLogin;
    }

    public String getFirstName() {
        return this.mFirstName;
    }

    public String getLastName() {
        return this.mLastName;
    }

    public String getLanguageCode() {
        return this.mLanguageCode;
    }

    /**
     * The return type List<? extends IEmail> blocks adding elements through it but does not block
     * removing them.
     */
    public List<? extends IEmail> getEmails() {
        return this.mEmails;
    }

    public GuestStatus getGuestStatus() {
        return this.mGuestStatus;
    }

    public Date getCreatedAt() {
        return this.mCreatedAt;
    }

    public Date getModifiedAt() {
        return this.mModifiedAt;
    }

    @Override
    public List<? extends IApiMobile> getMobiles() {
        return this.mMobiles;
    }

}

/*
 * Plain holder for the two results of a login, a User and a Mobile; both stay null until their
 * setters are called.
 */
package com.telnodex.profile.model.impl;

public class LoginResult {

    private User mUser;
    private Mobile mMobile;

    public User getUser() {
        return mUser;
    }

    public Mobile getMobile() {
        return mMobile;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public void setMobile(Mobile mobile) {
        mMobile = mobile;
    }
}

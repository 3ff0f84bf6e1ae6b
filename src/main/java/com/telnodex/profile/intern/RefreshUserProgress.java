/*
 * Mutable holder that collects the pieces of a user refresh: the user, reservations, emails, the
 * current mobile and the mobile list. Each piece is stored and returned by reference through its
 * own setter and getter pair, and nothing ties the pieces together. A field stays null until its
 * setter is called, so readers must cope with pieces that have not arrived yet.
 */
package com.telnodex.profile.intern;

import com.telnodex.ana.model.IUser;
import com.telnodex.profile.model.impl.Email;
import com.telnodex.profile.model.impl.IMobile;
import com.telnodex.profile.model.impl.IReservation;
import com.telnodex.profile.model.impl.Mobile;

import java.util.List;

public class RefreshUserProgress {

    private IUser mUser;
    private List<IReservation> mReservations;
    private List<Email> mEmails;
    private Mobile mCurrentMobile;
    /**
     * Typed as a wildcard list so that a list of Mobile or of any other IMobile type can be
     * stored; code holding this reference can read IMobile items but cannot add typed elements.
     */
    private List<? extends IMobile> mMobiles;

    public IUser getUser() {
        return mUser;
    }

    public void setUser(IUser user) {
        mUser = user;
    }

    public List<IReservation> getReservations() {
        return mReservations;
    }

    public void setReservations(List<IReservation> reservations) {
        mReservations = reservations;
    }

    public void setEmails(List<Email> list){
        mEmails = list;
    }

    public List<Email> getEmails(){
        return mEmails;
    }

    public void setCurrentMobile(Mobile mobile) {
        mCurrentMobile = mobile;
    }

    public Mobile getCurrentMobile(){
        return mCurrentMobile;
    }

    public List<? extends IMobile> getMobiles(){
        return mMobiles;
    }

    public void setMobiles(List<? extends IMobile> mobiles) {
        mMobiles = mobiles;
    }
}

/*
 * Carries a list of any IMobile subtype as one event object; the list reference given to the
 * constructor is stored and returned as is, not copied.
 */
package com.telnodex.profile.event;

import com.telnodex.profile.model.impl.IMobile;

import java.util.List;

public class MobilesEvent {

    List<? extends IMobile> mMobilesList;

    public MobilesEvent( List<? extends IMobile> mobiles ){
        mMobilesList = mobiles;
    }

    public List<? extends IMobile> getMobiles(){
        return mMobilesList;
    }

}

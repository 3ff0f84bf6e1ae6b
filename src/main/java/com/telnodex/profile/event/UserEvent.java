/*
 * Bundles a snapshot of a session: the user, the mobile and one of four SessionState values. All
 * three are set once in the constructor and only read afterwards, because the class has no
 * setters.
 */
package com.telnodex.profile.event;

import com.telnodex.profile.model.impl.Mobile;
import com.telnodex.profile.model.impl.User;

public class UserEvent {

    private User mCurrentUser;
    private final Mobile mCurrentMobile;
    private SessionState mCurrentState;

    public UserEvent( User currentUser, Mobile mobile, SessionState state ){
        mCurrentUser = currentUser;
        mCurrentMobile = mobile;
        mCurrentState = state;
    }

    public User getCurrentUser(){
        return mCurrentUser;
    }

    public SessionState getCurrentSessionState(){
        return mCurrentState;
    }

    public Mobile getCurrentMobile(){
        return mCurrentMobile;
    }

    /**
     * Four states with no ordering or transitions defined here; any flow between them is decided
     * by whoever builds the event.
     */
    public enum SessionState{

        CONNECTED,
        PENDING_VALIDATION,
        DISCONNECTED,
        SESSION_EXPIRED

    }

}

/*
 * Carries a list of any IEmail subtype as one event object, and the getter hands back the same
 * list reference the constructor received.
 */
package com.telnodex.profile.event;

import com.telnodex.ana.model.IEmail;

import java.util.List;

public class EmailEvent {

    List<? extends IEmail> mEmailList;

    public EmailEvent( List< ? extends IEmail> emails ){
        mEmailList = emails;
    }

    public List<? extends IEmail> getEmailsList(){
        return mEmailList;
    }

}

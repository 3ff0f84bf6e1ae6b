/*
 * Read-only view of one guest email address with its state, primary flag and timestamps.
 */
package com.telnodex.ana.model;

import com.telnodex.ana.model.enums.EmailState;

import java.util.Date;

public interface IEmail {

    String getEmail();

    EmailState getStatus();

    boolean isPrimary();

    Date getCreatedAt();

    Date getModifiedAt();
}

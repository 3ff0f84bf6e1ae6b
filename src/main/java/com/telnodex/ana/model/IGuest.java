/*
 * Read-only view of a guest account with its login, names, language, status and timestamps. Emails
 * and mobiles come back as wildcard lists, so callers can read them but cannot add elements
 * through these types.
 */
package com.telnodex.ana.model;

import com.telnodex.ana.model.enums.GuestStatus;

import java.util.Date;
import java.util.List;

public interface IGuest {

    String getGuestId();

    String getLogin();

    String getFirstName();

    String getLastName();

    String getLanguageCode();

    List<? extends IEmail> getEmails();

    GuestStatus getGuestStatus();

    Date getCreatedAt();

    Date getModifiedAt();

    List<? extends IApiMobile> getMobiles();
}

/*
 * Read-only view of a user account with its login, password, names, email, language, enabled state
 * and id.
 */
package com.telnodex.ana.model;

import com.telnodex.ana.model.enums.UserState;

public interface IUser {

    String getLogin();

    String getPassword();

    String getFirstname();

    String getLastname();

    String getEmail();

    String getLanguageCode();

    UserState getUserState();

    String getUserId();
}

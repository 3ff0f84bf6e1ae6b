package com.zenravel.connector.user;

/**
 * The signed-in user a connector call runs for.
 */
public interface IUserSession {

    /** Kind of session, e.g. "Drupal". */
    String getType();

    /** The session encoded as one string. */
    String getEncodedMurUser();
}

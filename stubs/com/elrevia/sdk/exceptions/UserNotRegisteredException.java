// Stand-in for com.elrevia.sdk.exceptions.UserNotRegisteredException (Elrevia/LEGIC Connect SDK, outside code,
// no registry serves it): an action that needs a registered wallet.
package com.elrevia.sdk.exceptions;

public class UserNotRegisteredException extends Exception {

    public UserNotRegisteredException(String message) {
        super(message);
    }
}

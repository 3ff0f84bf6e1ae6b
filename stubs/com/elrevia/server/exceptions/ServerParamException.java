// Stand-in for com.elrevia.server.exceptions.ServerParamException (Elrevia/LEGIC Connect SDK,
// outside code, no registry serves it): a server call without the settings it needs (server URL,
// user name, password).
package com.elrevia.server.exceptions;

public class ServerParamException extends Exception {

    public ServerParamException(String message) {
        super(message);
    }
}

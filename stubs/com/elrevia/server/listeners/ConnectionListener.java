// Stand-in for com.elrevia.server.listeners.ConnectionListener (Elrevia/LEGIC Connect SDK,
// outside code, no registry serves it): the answer to a server request.
package com.elrevia.server.listeners;

public interface ConnectionListener {

    void success();

    void fail(int errorCode, String errorDetail);
}

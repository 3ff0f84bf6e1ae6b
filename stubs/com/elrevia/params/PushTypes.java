// Stand-in for com.elrevia.params.PushTypes (Elrevia/LEGIC Connect SDK, outside code, no registry
// serves it): how the server tells the app that new data waits.
package com.elrevia.params;

public enum PushTypes {
    NONE,
    GCM
}

// Stand-in for com.elrevia.params.AppStatus (Elrevia/LEGIC Connect SDK, outside code, no registry
// serves it): the state of a card (wallet application) on the phone; DEPLOYED is usable.
package com.elrevia.params;

public enum AppStatus {
    DEPLOYED
}

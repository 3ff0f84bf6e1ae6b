// Stand-in for com.elrevia.params.ProfileIDs (Elrevia/LEGIC Connect SDK, outside code, no
// registry serves it): the technologies a wallet can use; only BLE is named by the callers.
package com.elrevia.params;

public enum ProfileIDs {
    BLE
}

// Stand-in for com.elrevia.sdk.listeners.BLEListener (Elrevia/LEGIC Connect SDK, outside code, no
// registry serves it): whether the BLE plugin started for an activated card.
package com.elrevia.sdk.listeners;

import com.calrolix.secureelement.SeConnectionException;

public interface BLEListener {

    void success();

    void failure(SeConnectionException e);
}

// Stand-in for com.elrevia.sdk.listeners.SeUIListener (Elrevia/LEGIC Connect SDK, outside code,
// no registry serves it): messages from a BLE reader (codes of PluginMessageTypes).
package com.elrevia.sdk.listeners;

public interface SeUIListener {

    void onReceiveMessageFromReader(int messageCode, byte[] contents);
}

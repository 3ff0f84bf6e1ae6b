// Stand-in for com.legic.ble.extensions.SdkListener (LEGIC BLE extension, outside code, no
// registry serves it): the core's listener handed to a BLE plugin. No member of it is called here.
package com.legic.ble.extensions;

public interface SdkListener {
}

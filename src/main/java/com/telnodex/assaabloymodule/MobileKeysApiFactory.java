/*
 * Gives callers the MobileKeys instance, the reader connection controller and the BLE scan
 * configuration from one place.
 */
package com.telnodex.assaabloymodule;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public interface MobileKeysApiFactory {

    ReaderConnectionController getReaderConnectionController();

    MobileKeys getMobileKeys();

    ScanConfiguration getScanConfiguration();
}

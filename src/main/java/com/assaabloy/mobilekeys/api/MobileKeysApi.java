package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;

import app.keystore.ApplicationLoader;
import app.keystore.DeviceInfo;
import app.keystore.KeysFactory;
import app.keystore.ReaderScanController;
import app.keystore.ScanController;

/**
 * Process-wide entry of the mobile-keys SDK. initialize keeps the configuration and builds the SDK
 * through app.keystore's MobileKeysFactory (KeysFactory), so every call of the key modules runs
 * through app.keystore; the reader scan runs through app.keystore's ReaderScanController. The HCE secure
 * element connection (SeosSecureElementConnection) is not in the build yet: the SDK gets none.
 */
public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();

    private MobileKeysFactory factory;
    private ReaderConnectionController readerConnectionController;
    private ApiConfiguration apiConfiguration;
    private ScanConfiguration scanConfiguration;
    private Context context;
    private boolean initialized;

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, ApiConfiguration apiConfiguration, ScanConfiguration scanConfiguration) {
        if (initialized) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiConfiguration = apiConfiguration;
        this.scanConfiguration = scanConfiguration;
        readerConnectionController = new ReaderScanController(this.context, scanConfiguration);
        factory = new KeysFactory(apiConfiguration, null, new DeviceInfo(this.context), (ScanController) readerConnectionController, new ApplicationLoader());
        initialized = factory != null && factory.getMobileKeys() != null;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized MobileKeys getMobileKeys() {
        return initialized ? factory.getMobileKeys() : null;
    }

    public synchronized ReaderConnectionController getReaderConnectionController() {
        return readerConnectionController;
    }

    public synchronized ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }

    public synchronized ScanConfiguration getScanConfiguration() {
        return scanConfiguration;
    }
}

package com.assaabloy.mobilekeys.api;

import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.internal.MobileKeysFactory;

/**
 * Process-wide entry of the mobile-keys SDK. initialize keeps the configuration and builds the SDK
 * through the MobileKeysFactory that app.keystore supplies (KeysFactory). KeysFactory is not in the
 * build yet (issue 8): until it joins here, the API stays uninitialized.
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

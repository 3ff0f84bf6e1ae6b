// Stand-in for com.legic.core.storage.CoreStore (LEGIC Connect core, outside code, no registry
// serves it): the core's store, kept in memory here (so it never fails, though its methods
// declare the store's exception); the ConnectStore the SDK hands out.
package com.legic.core.storage;

import com.calrolix.lokplatform.persistence.PersistentStoreException;
import com.elrevia.sdk.storage.ConnectStore;

public class CoreStore implements ConnectStore {

    private String serverUrl;
    private boolean userRegistered;
    private boolean resyncRequired;

    @Override
    public void saveServerURL(String url) {
        serverUrl = url;
    }

    public String getServerURL() {
        return serverUrl;
    }

    @Override
    public boolean isUserRegistered() throws PersistentStoreException {
        return userRegistered;
    }

    @Override
    public void saveUserRegistered(boolean registered) throws PersistentStoreException {
        userRegistered = registered;
    }

    public boolean isResyncRequired() throws PersistentStoreException {
        return resyncRequired;
    }

    public void saveResyncRequired(boolean required) {
        resyncRequired = required;
    }
}

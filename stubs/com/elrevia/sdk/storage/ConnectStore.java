// Stand-in for com.elrevia.sdk.storage.ConnectStore (Elrevia/LEGIC Connect SDK, outside code, no
// registry serves it): the SDK's persistent store, as the Kaba module uses it.
package com.elrevia.sdk.storage;

import com.calrolix.lokplatform.persistence.PersistentStoreException;

public interface ConnectStore {

    void saveServerURL(String url) throws PersistentStoreException;

    boolean isUserRegistered() throws PersistentStoreException;

    void saveUserRegistered(boolean registered) throws PersistentStoreException;
}

// Stand-in for com.calrolix.lokplatform.persistence.PersistentStoreException (Calrolix platform
// library, outside code, no registry serves it): a failure of the SDK's persistent store.
package com.calrolix.lokplatform.persistence;

public class PersistentStoreException extends Exception {

    public PersistentStoreException(String message) {
        super(message);
    }
}

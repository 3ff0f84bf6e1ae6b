package com.zenravel.client.android.mobyk.services.auth;

/**
 * Told by MurUserSessionManager when the session id is set and before it is removed.
 */
public interface MurUserSessionManagerDelegate {

	void ssidIdUpdated(String newSSID);

	void ssidWillBeRemoved(String removedSSID);
}

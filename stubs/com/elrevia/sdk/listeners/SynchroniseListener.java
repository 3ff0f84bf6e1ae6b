// Stand-in for com.elrevia.sdk.listeners.SynchroniseListener (Elrevia/LEGIC Connect SDK, outside
// code, no registry serves it): progress of a wallet synchronisation with the server.
package com.elrevia.sdk.listeners;

public interface SynchroniseListener {

    void synchronisationStarted();

    void synchronisationFailed(int errorCode, String errorDetail);

    void synchronisationComplete();

    void cardsUpdated();
}

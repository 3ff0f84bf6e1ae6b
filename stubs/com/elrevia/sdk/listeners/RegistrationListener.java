// Stand-in for com.elrevia.sdk.listeners.RegistrationListener (Elrevia/LEGIC Connect SDK, outside
// code, no registry serves it): the answer to registerWallet and completeRegistration.
package com.elrevia.sdk.listeners;

public interface RegistrationListener {

    /** registered is false while the registration still waits for its confirmation code. */
    void success(boolean registered, String registrationStatus);

    void fail(int errorCode, String errorDetail);
}

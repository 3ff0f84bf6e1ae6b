// Stand-in for com.elrevia.sdk.exceptions.WalletApplicationNotFoundException (Elrevia/LEGIC Connect SDK, outside code,
// no registry serves it): a card id the wallet doesn't hold.
package com.elrevia.sdk.exceptions;

public class WalletApplicationNotFoundException extends Exception {

    public WalletApplicationNotFoundException(String message) {
        super(message);
    }
}

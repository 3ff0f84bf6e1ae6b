// Stand-in for com.elrevia.sdk.exceptions.SETypeNotSupportedException (Elrevia/LEGIC Connect SDK, outside code,
// no registry serves it): a secure-element type (or BLE) the phone doesn't offer.
package com.elrevia.sdk.exceptions;

public class SETypeNotSupportedException extends Exception {

    public SETypeNotSupportedException(String message) {
        super(message);
    }
}

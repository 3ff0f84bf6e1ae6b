// Stand-in for com.elrevia.sdk.exceptions.DataIncompatibleException (Elrevia/LEGIC Connect SDK, outside code,
// no registry serves it): stored card data that this SDK version can't read.
package com.elrevia.sdk.exceptions;

public class DataIncompatibleException extends Exception {

    public DataIncompatibleException(String message) {
        super(message);
    }
}

// Stand-in for the Seos access library's com.assaabloy.seos.access.util.SeosException (outside
// code, not served by any registry): only the constructor the key modules call. Unchecked, as
// SeosModule throws it without a throws clause.
package com.assaabloy.seos.access.util;

public class SeosException extends RuntimeException {
    public SeosException(String message) {
        super(message);
    }
}

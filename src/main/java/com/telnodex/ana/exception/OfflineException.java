/*
 * IOException subtype with no message, which convert maps to NO_CONNECTION.
 */
package com.telnodex.ana.exception;

import java.io.IOException;

public class OfflineException extends IOException {

    public OfflineException() {
        super();
    }
}

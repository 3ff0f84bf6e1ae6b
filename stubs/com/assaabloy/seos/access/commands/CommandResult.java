/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.commands;

public interface CommandResult<T> {
    enum Status { SUCCESS, FAILED }

    Status status();
    int statusWord();
    T responseData();

    default boolean hasResponseData() {
        return responseData() != null;
    }
}

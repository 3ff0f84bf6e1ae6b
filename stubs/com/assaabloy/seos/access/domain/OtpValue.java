/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.domain;

/** A one-time password read from an ADF. */
public class OtpValue {
    private final String value;

    public OtpValue(String value) {
        this.value = value;
    }

    public String formatted() {
        return value;
    }
}

/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.commands;

/** The Seos objects a GET SEOS OBJECT command can read. */
public enum SeosObjects {
    OTP_VALUE,
    OTP_COUNTER_VALUE
}

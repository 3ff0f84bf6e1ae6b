/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.domain;

/** The number of a key in an ADF's keyset. */
public enum KeyNumber {
    KEY_0
}

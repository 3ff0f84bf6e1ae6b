/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.domain.Oid;

/** How a session selects its ADF. */
public class Select {
    private final Oid oid;

    private Select(Oid oid) {
        this.oid = oid;
    }

    /** Extended selection of the ADF with this OID. */
    public static Select extendedSelectAdf(Oid oid) {
        return new Select(oid);
    }
}

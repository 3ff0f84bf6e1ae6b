/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.util.Map;

public final class Commands {
    private Commands() {
    }

    public static Command<Map<Oid, Metadata>> listAdf(boolean withMetadata, boolean listAll) {
        return new Command<Map<Oid, Metadata>>() { };
    }

    /** Reads one Seos object (an OTP value or counter) of the selected ADF. */
    public static Command<Object> getSeosObject(SeosObjects object) {
        return new Command<Object>() { };
    }
}

package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

/** A key held by the endpoint (an ADF of the Seos applet): its label and the card number it was issued with. */
public class MobileKey {
    private final Oid oid;
    private final Metadata metadata;

    public MobileKey(Oid oid, Metadata metadata) {
        this.oid = oid;
        this.metadata = metadata;
    }

    public String getLabel() { return metadata.getLabel(); }

    public String getCardNumber() { return metadata.getCardNumber(); }

    /** The key's identifier: the OID of its ADF, which a session selects to reach the key. */
    public Identifier getIdentifier() { return new Identifier(oid); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MobileKey)) {
            return false;
        }
        MobileKey other = (MobileKey) o;
        return oid.equals(other.oid) && metadata.equals(other.metadata);
    }

    @Override
    public int hashCode() { return oid.hashCode() * 31 + metadata.hashCode(); }

    /** Identifies a key by the OID of its ADF. */
    public static final class Identifier {
        private final Oid oid;

        Identifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() { return oid; }
    }
}

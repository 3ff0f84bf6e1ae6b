/*
 * Pairs a source kind with a source uid as a value key: equals and hashCode both compare the two
 * fields, and null uids count as equal, so two keys built from the same pair find the same entry
 * in a hash map or set.
 */
package com.zenravel.client.android.mobyk.object.tracking.event;

import com.zenravel.client.android.mobyk.enums.SourceTrackingType;

/** Key of a tracked event: the kind of its source and the source's uid. */
public class KeyEventTracked {
    private final SourceTrackingType type;
    private final String uid;

    public KeyEventTracked(SourceTrackingType type, String uid) {
        this.type = type;
        this.uid = uid;
    }

    public SourceTrackingType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KeyEventTracked)) {
            return false;
        }
        KeyEventTracked other = (KeyEventTracked) o;
        return type == other.type && (uid == null ? other.uid == null : uid.equals(other.uid));
    }

    @Override
    public int hashCode() {
        // A null type or uid counts as 0, so a key with both fields null hashes to 0.
        return 31 * (type == null ? 0 : type.hashCode()) + (uid == null ? 0 : uid.hashCode());
    }
}

/*
 * Carries the personalised endpoint's Seos id, server, direct download URL and last sync time.
 * Only lastSyncTime can change after construction. Equality and hashing cover all four fields, so
 * updating the sync time changes both.
 */
package com.assaabloy.mobilekeys.api;

import java.util.Objects;

/** Facts about the personalised endpoint, printed by the key modules. */
public class EndpointInfo {
    private final String seosId;
    private final String server;
    private final String directDownloadURL;
    private long lastSyncTime;

    public EndpointInfo(String seosId, String server, String directDownloadURL, long lastSyncTime) {
        this.seosId = seosId;
        this.server = server;
        this.directDownloadURL = directDownloadURL;
        this.lastSyncTime = lastSyncTime;
    }

    public String getSeosId() { return seosId; }

    public String getServer() { return server; }

    public String getDirectDownloadURL() { return directDownloadURL; }

    public long getLastSyncTime() { return lastSyncTime; }

    public void setLastSyncTime(long lastSyncTime) { this.lastSyncTime = lastSyncTime; }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null.
        if (!(o instanceof EndpointInfo)) {
            return false;
        }
        EndpointInfo other = (EndpointInfo) o;
        return Objects.equals(seosId, other.seosId) && Objects.equals(server, other.server)
                && Objects.equals(directDownloadURL, other.directDownloadURL) && lastSyncTime == other.lastSyncTime;
    }

    /**
     * Hashes the same four fields that equals compares, so lastSyncTime must not change while the
     * object is a key in a hash map or set.
     */
    @Override
    public int hashCode() { return Objects.hash(seosId, server, directDownloadURL, lastSyncTime); }

    @Override
    public String toString() {
        // Leaves out directDownloadURL, so two unequal objects can print the same text.
        return "EndpointInfo{seosId=" + seosId + ", server=" + server + ", lastSyncTime=" + lastSyncTime + "}";
    }
}

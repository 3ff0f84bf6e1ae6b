/*
 * Holds the last server sync time. Setting -1 is ignored and keeps any earlier value, and the
 * getter returns a new Date, or null if nothing was ever set.
 */
package app.keystore;

import java.util.Date;

public class LastSyncTracker {
    private Date lastServerSync;

    public void setLastServerSyncMillis(long lastServerSyncMillis) {
        if (lastServerSyncMillis != -1){
            lastServerSync = new Date(lastServerSyncMillis);
        }
    }

    public Date getLastServerSyncDate() {
        return lastServerSync != null ? new Date(lastServerSync.getTime()) : null;
    }
}

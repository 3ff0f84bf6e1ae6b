package app.keystore;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;

/**
 * Reads the endpoint's facts: an administrative session to the Seos applet must open (the endpoint
 * is personalised and reachable); the Seos id, its last sync time and the download URL are the ones
 * the device info keeps.
 */
public class EndpointInfoReader {
    private final SeosSessionManager sessionManager;
    private final DeviceInfo deviceInfo;

    public EndpointInfoReader(SeosSessionManager sessionManager, DeviceInfo deviceInfo) {
        this.sessionManager = sessionManager;
        this.deviceInfo = deviceInfo;
    }

    public EndpointInfo read() throws SessionException {
        Session session = sessionManager.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
        session.close();
        String seosId = deviceInfo.readSeosId();
        long lastSync = seosId != null ? deviceInfo.readLastSyncTime(seosId) : 0L;
        return new EndpointInfo(seosId, ServerResolver.PROD.getBaseUrl(), deviceInfo.readDirectDownloadUrl(), lastSync);
    }
}

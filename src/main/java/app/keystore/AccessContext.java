package app.keystore;

import com.assaabloy.mobilekeys.api.ApiConfiguration;

import java.util.UUID;

/** What a server task needs: the application's configuration, the Seos sessions and the access token. */
public class AccessContext {
    private final ApiConfiguration apiConfiguration;
    private final SeosSessionManager sessionManager;
    private final TokenStore tokenStore;

    public AccessContext(ApiConfiguration apiConfiguration, SeosSessionManager sessionManager, DeviceInfo deviceInfo) {
        this.apiConfiguration = apiConfiguration;
        this.sessionManager = sessionManager;
        this.tokenStore = new TokenStore(deviceInfo);
    }

    public ApiConfiguration getApiConfiguration() { return apiConfiguration; }

    public SeosSessionManager getSessionManager() { return sessionManager; }

    public TokenStore getTokenStore() { return tokenStore; }

    /**
     * The access token of the endpoint API is the installation id of this endpoint
     * (ssssss.ApiRequestImpl sends it as accessToken): created once and kept with the device info.
     */
    public static class TokenStore {
        private final DeviceInfo deviceInfo;

        TokenStore(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public String getAccessToken() {
            return deviceInfo.readInstallationId();
        }

        public String fetchAccessToken() {
            String token = deviceInfo.readInstallationId();
            if (token == null) {
                token = UUID.randomUUID().toString();
                deviceInfo.saveInstallationId(token);
            }
            return token;
        }
    }
}

// Stand-in for com.elrevia.params.WalletApplication (Elrevia/LEGIC Connect SDK, outside code, no
// registry serves it): one card in the wallet, with its id, SE qualifier, status and the custom
// parameters the issuer attached (null when it has no metadata).
package com.elrevia.params;

import java.util.Map;

public class WalletApplication {

    /** The issuer's metadata of a card. */
    public static class Metadata {
        private final Map<String, Object> customParameters;

        public Metadata(Map<String, Object> customParameters) {
            this.customParameters = customParameters;
        }

        public Map<String, Object> getCustomParameters() {
            return customParameters;
        }

        @Override
        public String toString() {
            return String.valueOf(customParameters);
        }
    }

    private final String walletAppId;
    private final int qualifier;
    private final AppStatus appStatus;
    private final Metadata metadata;

    public WalletApplication(String walletAppId, int qualifier, AppStatus appStatus, Map<String, Object> customParameters) {
        this.walletAppId = walletAppId;
        this.qualifier = qualifier;
        this.appStatus = appStatus;
        this.metadata = customParameters == null ? null : new Metadata(customParameters);
    }

    public String getWalletAppId() {
        return walletAppId;
    }

    public int getQualifier() {
        return qualifier;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return walletAppId + "/" + qualifier + " " + appStatus;
    }
}

package app.keystore;

/**
 * The endpoint server of an environment. The base URL ends with "/" and can be set per
 * environment through the system property "mobilekeys.server.NAME" (the replacement server).
 */
public enum ServerResolver {
    PROD("http://127.0.0.1:8480/");

    private final String defaultBaseUrl;

    ServerResolver(String defaultBaseUrl) {
        this.defaultBaseUrl = defaultBaseUrl;
    }

    public String getBaseUrl() {
        return System.getProperty("mobilekeys.server." + name(), defaultBaseUrl);
    }

    /** The environment of the given name; unknown or missing names give production. */
    public static ServerResolver fromEnvironment(String environment) {
        for (ServerResolver resolver : values()) {
            if (resolver.name().equalsIgnoreCase(environment)) {
                return resolver;
            }
        }
        return PROD;
    }

    /** The environment whose base URL the given server address is; unknown servers give production. */
    public static ServerResolver fromServer(String server) {
        for (ServerResolver resolver : values()) {
            if (resolver.getBaseUrl().equals(server)) {
                return resolver;
            }
        }
        return PROD;
    }
}

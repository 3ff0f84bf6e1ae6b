package app.keystore;

/** A certificate pin: host name and pin ("sha256/..."). */
public class CertPin {
    private final String hostname;
    private final String pin;

    public CertPin(String hostname, String pin) {
        this.hostname = hostname;
        this.pin = pin;
    }

    public String getHostname() { return hostname; }

    public String getPin() { return pin; }
}

/*
 * Contract for a scanner that can start, report activity and accept a listener.
 */
package app.keystore;

public interface ScanController {
    void start();

    boolean isActive();

    void setListener(ScanListener listener);
}

package app.keystore;

/**
 * Told by the reader side whether readers are in range, so the scanner can pick its scan mode:
 * onScanConfigured when readers are in range, onScanPermissionChanged when none are.
 */
public interface ScannerLifecycle {
    void onScanPermissionChanged();

    void onScanConfigured();
}

/*
 * Callbacks an owner receives as scanning starts, finds readers, and stops.
 */
package app.keystore;

public interface ScanListener {

    void onScanStarted();

    void onScanResult(ReaderAdvertisement advertisement);

    void onScanStopped();

}

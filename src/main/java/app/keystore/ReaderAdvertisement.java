package app.keystore;

/** A reader's BLE advertisement found by a scan (the scanners that build it are not yet in the build). */
public class ReaderAdvertisement {
}

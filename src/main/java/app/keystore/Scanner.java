package app.keystore;

/** A scanner that stops its platform scan on request. */
public interface Scanner {
    /** Stops the running platform scan, if any; true when nothing is left running. */
    boolean doStopScan();
}

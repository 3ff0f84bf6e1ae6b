package com.assaabloy.mobilekeys.api.ble;

/** What the reader scan looks for and how. */
public class ScanConfiguration {
    private final OpeningTrigger[] openingTriggers;
    private Integer[] lockServiceCodes;
    private final ReaderConnectionParams readerConnectionParams = new ReaderConnectionParams();
    private ScanMode scanMode = ScanMode.OPTIMIZE_POWER_CONSUMPTION;
    private RssiSensitivity rssiSensitivity = RssiSensitivity.NORMAL;

    private ScanConfiguration(OpeningTrigger[] openingTriggers, Integer[] lockServiceCodes) {
        this.openingTriggers = openingTriggers;
        this.lockServiceCodes = lockServiceCodes;
    }

    public OpeningTrigger[] getOpeningTriggers() { return openingTriggers; }

    public Integer[] getLockServiceCodes() { return lockServiceCodes; }

    public void setLockServiceCodes(Integer[] lockServiceCodes) { this.lockServiceCodes = lockServiceCodes; }

    public ReaderConnectionParams getReaderConnectionParams() { return readerConnectionParams; }

    public ScanMode getScanMode() { return scanMode; }

    public void setScanMode(ScanMode scanMode) { this.scanMode = scanMode; }

    public RssiSensitivity getRssiSensitivity() { return rssiSensitivity; }

    public void setRssiSensitivity(RssiSensitivity rssiSensitivity) { this.rssiSensitivity = rssiSensitivity; }

    public static class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final Integer[] lockServiceCodes;

        public Builder(OpeningTrigger[] openingTriggers, Integer[] lockServiceCodes) {
            this.openingTriggers = openingTriggers;
            this.lockServiceCodes = lockServiceCodes;
        }

        public ScanConfiguration build() { return new ScanConfiguration(openingTriggers, lockServiceCodes); }
    }
}

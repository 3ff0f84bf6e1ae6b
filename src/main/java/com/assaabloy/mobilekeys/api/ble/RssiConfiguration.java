package com.assaabloy.mobilekeys.api.ble;

/** The four RSSI thresholds a reader advertises for its opening distances. */
public class RssiConfiguration {
    private final int firstRssi;
    private final int secondRssi;
    private final int thirdRssi;
    private final int fourthRssi;

    public RssiConfiguration(int firstRssi, int secondRssi, int thirdRssi, int fourthRssi) {
        this.firstRssi = firstRssi;
        this.secondRssi = secondRssi;
        this.thirdRssi = thirdRssi;
        this.fourthRssi = fourthRssi;
    }

    public int getFirstRssi() { return firstRssi; }

    public int getSecondRssi() { return secondRssi; }

    public int getThirdRssi() { return thirdRssi; }

    public int getFourthRssi() { return fourthRssi; }
}

package com.assaabloy.mobilekeys.endpointApi.dto;

/** Setup command asking the endpoint to wait and ask again. */
public class PollForMoreData extends SetupCommand {
    private long pollIntervalMillis;

    public long getPollIntervalMillis() { return pollIntervalMillis; }
}

package com.zenravel.client.android.mobyk.enums;

/** Commands broadcast inside the app; the filter is the broadcast intent's action. */
public enum AppCommand {
    SEND_MESSAGE("com.zenravel.client.android.mobyk.SEND_MESSAGE");

    private final String filter;

    AppCommand(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }
}

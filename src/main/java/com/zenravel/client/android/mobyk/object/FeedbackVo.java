package com.zenravel.client.android.mobyk.object;

/** A bug report sent to the platform: the reporter's e-mail, the device, the message and the app version. */
public class FeedbackVo {
    private final String email;
    private final String device;
    private final String message;
    private final String version;

    public FeedbackVo(String email, String device, String message, String version) {
        this.email = email;
        this.device = device;
        this.message = message;
        this.version = version;
    }

    public String getEmail() {
        return email;
    }

    public String getDevice() {
        return device;
    }

    public String getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }
}

package com.assaabloy.mobilekeys.common.invitation;

/** Invitation codes issued by the endpoint server. */
public final class InvitationCode {
    public static final String PRODUCTION = "PROD";

    private InvitationCode() {
    }

    /**
     * Name of the server environment an invitation code belongs to. The codes of this program carry
     * no environment of their own, so every code belongs to the production server.
     */
    public static String environmentFromCode(String invitationCode) {
        return PRODUCTION;
    }
}

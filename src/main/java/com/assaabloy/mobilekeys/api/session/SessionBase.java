package com.assaabloy.mobilekeys.api.session;

/** What every SDK session tells about itself. */
public interface SessionBase {
    boolean isSessionOpen();
}

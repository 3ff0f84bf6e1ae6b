/*
 * Lazily creates one ProfileHelper on the first getInstance call and returns that same object on
 * every later call.
 */
package com.telnodex.profile.service;

import com.telnodex.profile.service.impl.ProfileHelper;

/**
 * Provides the shared profile helper instance
 */
public class StandardProfile {
    private static IProfileHelper sInstance;

    public static IProfileHelper getInstance() {
        if (null == sInstance) {
            sInstance = new ProfileHelper();
        }
        return sInstance;
    }
}

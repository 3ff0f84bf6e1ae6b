package com.telnodex.mykey;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part before the application starts: the JVM host has no Android native libraries,
 * so Fresco's native loader is put in its JVM mode before MobyKApplication initializes Fresco.
 * Registered in META-INF/services for Robolectric.
 */
public class NativeLoaderHost implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}

/*
 * Declares a named proxy that holds commands registered under names and runs one by name, with or
 * without a CommandListener; start, stop and isRunning cover its own life.
 */
package com.zenravel.plugin.proxy;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

/**
 * A named registry of commands that runs them by name.
 */
public interface Proxy {

    String getName();

    void registerCommand(Command command, String name);

    void removeCommand(String name);

    void executeCommand(IMobyContext mobyContext, String name, Object data, CommandListener listener);

    void executeCommand(IMobyContext mobyContext, String name, Object data);

    boolean isRunning();

    boolean start();

    boolean stop();
}

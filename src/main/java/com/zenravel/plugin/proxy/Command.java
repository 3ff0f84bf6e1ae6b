package com.zenravel.plugin.proxy;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

/**
 * A unit of work run by a proxy; it reports start, cancel and end to its listener.
 */
public interface Command {

    CommandListener getCommandListener();

    void setCommandListener(CommandListener commandListener);

    void execute(IMobyContext context, Object data);

    void cancel();

    void finished();

    boolean isSingleInstance();

    boolean isRunning();
}

package com.zenravel.plugin.proxy;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

/** A unit of work run on the engine's context; it tells its listener when it starts, is canceled or finishes. */
public interface Command {
    CommandListener getCommandListener();

    void setCommandListener(CommandListener commandListener);

    void execute(IMobyContext context, Object data);

    void cancel();

    void finished();

    /** True when a proxy may reuse one registered instance for every call. */
    boolean isSingleInstance();

    boolean isRunning();
}

package com.zenravel.plugin.proxy;

/** Callbacks of a command's run. */
public interface CommandListener {
    void commandStarted(Command command);

    void commandWillCanceled(Command command);

    void commandFinished(Command command, Object data);
}

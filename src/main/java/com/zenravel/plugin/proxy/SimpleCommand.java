/*
 * Base command that tracks one run at a time. execute stores the data and marks the command
 * running; subclasses then do their work and call finished(). finished() hands the stored data to
 * the listener and resets state, while cancel() resets it after a will-cancel notice. The listener
 * is optional.
 */
package com.zenravel.plugin.proxy;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

/**
 * 
 * SimpleCommand is a base command that notifies its listener when it starts, is canceled or finishes.
 *
 */
public class SimpleCommand implements Command {
	
    /**
     * commandListener for callbacks
     */
    private CommandListener commandListener;
    /**
     * The data given to the command.
     */
    private Object data;
    /**
     * is the Command isRunning
     */
    private boolean isRunning;
    
    public SimpleCommand() {}

    @Override
    public CommandListener getCommandListener() {
        return commandListener;
    }

    @Override
    public void setCommandListener(CommandListener commandListener) 
    {
        this.commandListener = commandListener;
    }

    @Override
    public void execute(IMobyContext context, Object data) 
    {
		// Re-executing a running command first cancels the previous run, so the listener sees
		// commandWillCanceled before the new commandStarted.
		if (isRunning)
			cancel();
		
		this.data = data;
		isRunning = true;
		if (commandListener != null) 
			commandListener.commandStarted(this);
    }

    @Override
    public void cancel() 
    {
        if (isRunning) 
        {
            if (commandListener != null)
                commandListener.commandWillCanceled(this);

            data = null;
            isRunning = false;
        }
    }

    @Override
    public void finished() {
        // Fires at most once per run; it does nothing after cancel or a previous finish.
        if (isRunning) {
            if (commandListener != null) {
                commandListener.commandFinished(this, data);
            }
            data = null;
            isRunning = false;
        }
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public boolean isSingleInstance() {
        // True makes BaseProxy reuse the registered instance instead of building a new one per
        // run.
        return true;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }
}

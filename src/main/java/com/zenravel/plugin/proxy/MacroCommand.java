package com.zenravel.plugin.proxy;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

import java.util.ArrayList;
import java.util.List;

/**
 * MacroCommand is a command that executes sub commands asynchronously or sequentially.
 */
public abstract class MacroCommand implements Command {

    /**
     * List of commands to execute
     */
    private List<Command> subCommands;
    /**
     * commandListener for callbacks
     */
    private CommandListener commandListener;
    /**
     * actualIndex for sub commands execute.
     */
    private int actualIndex;
    /**
     * The data for commands. All command in the list are executed with the same data.
     */
    private Object data;
    /**
     * is the commandIsRunning
     */
    private boolean isRunning;
    /**
     * Set if the subcommands must be execute async because they doesn't have dependencies.
     */
    private boolean async;

    /**
     * subCommands exists before initializeMacroCommand runs, so overrides can call addSubCommands.
     * Subclass field initializers have not run yet at that point.
     */
    public MacroCommand() {
        subCommands = new ArrayList<Command>();
        initializeMacroCommand();
    }

    public abstract void initializeMacroCommand();

    public boolean isAsync() {
        return async;
    }

    @Override
    public CommandListener getCommandListener() {
        return commandListener;
    }

    @Override
    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    @Override
    public void execute(final IMobyContext context, final Object data) {
        // Re-executing cancels any run in progress first, so each instance has at most one active
        // run.
        cancel();
        isRunning = true;
        actualIndex = 0;
        this.data = data;
        if (commandListener != null) {
            commandListener.commandStarted(this);
        }
        executeNextCommand(context, data);
    }

    /**
     * Execute a command from the list of command.
     * Execute Async or sequentially regarding the Async attribut.
     * If true execute all commands at the same time.else execute sequentially.
     * @param data
     */
    protected void executeNextCommand(final IMobyContext context, final Object data) {
        if (actualIndex < subCommands.size()) {
            Command nextCommand = subCommands.get(actualIndex);
            actualIndex++;
            // In sequential mode each sub command's commandFinished starts the next one. The next
            // command receives the data the finished command reported, not the macro's original
            // data.
            nextCommand.setCommandListener(new CommandListener() {
                @Override
                public void commandStarted(Command command) {
                }

                @Override
                public void commandWillCanceled(Command command) {
                }

                @Override
                public void commandFinished(Command command, Object data) {
                    if (!async) {
                        executeNextCommand(context, data);
                    }
                }
            });
            nextCommand.execute(context, data);
            // In async mode every sub command is started in one recursive pass. The macro then
            // finishes at once without waiting for their commandFinished.
            if (async) {
                executeNextCommand(context, data);
            }
        } else {
            // An empty list finishes straight away.
            finished();
        }
    }

    @Override
    public void cancel() {
        if (isRunning) {
            if (commandListener != null) {
                commandListener.commandWillCanceled(this);
            }
            // actualIndex already points past the running command, so index minus one is the
            // current one. The bounds check covers a run that has started no command.
            if (actualIndex - 1 < getSubCommands().size() && actualIndex - 1 >= 0) {
                Command actualCommand = subCommands.get(actualIndex - 1);
                if (actualCommand != null) {
                    actualCommand.cancel();
                }
            }
            actualIndex = 0;
            data = null;
            isRunning = false;
        }
    }

    @Override
    public void finished() {
        // State is reset only when a listener is set; without one, isRunning stays true until
        // cancel or the next execute.
        if (isRunning && commandListener != null) {
            commandListener.commandFinished(this, data);
            actualIndex = 0;
            data = null;
            isRunning = false;
        }
    }

    public Object getData() {
        return data;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Deprecated
    public List<Command> getSubCommands() {
        return subCommands;
    }

    /**
     * @param command to add to the list of commands to execute.
     */
    public void addSubCommands(Command command) {
        subCommands.add(command);
    }

    /**
     * Clear all sub commands
     * @param forceCancel if true try to cancel subcommand.
     */
    public void clearSubCommands(boolean forceCancel) {
        // Listeners are detached first so a sub command finishing later no longer advances this
        // macro.
        for (Command command : subCommands) {
            command.setCommandListener(null);
            if (forceCancel) {
                command.cancel();
            }
        }
        subCommands.clear();
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public boolean isSingleInstance() {
        // Always reused by BaseProxy, so a second call on the same instance cancels the first run.
        return true;
    }
}

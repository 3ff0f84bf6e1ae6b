/*
 * Holds a named table of commands and runs them by name. Each run either reuses the registered
 * instance or builds a fresh one through its no-argument constructor, then attaches the caller's
 * listener before executing. A started flag tracks running state, and start and stop return false
 * when the state is already as requested.
 */
package com.zenravel.plugin.proxy;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for simple Proxy
 * register commands
 * Execute commands
 */
public abstract class BaseProxy implements Proxy
{
    private static final String TAG="BaseProxy";
    
    /**
     * Name of the proxy
     */
    private String name;
    /**
     * Keyed by command name; registering an existing name replaces the earlier command.
     */
    private Map<String, Command> commands ;
    boolean started=false;
    
    /**
     * initializeProxy runs inside this constructor, so an override runs before the subclass's own
     * field initializers.
     */
    public BaseProxy(IMobyContext context, String name) {
 		commands = new HashMap<String, Command>();
 		this.name = name;
		initializeProxy(context);
	}
    
    @Deprecated
    public BaseProxy(String name)
    {
    	commands = new HashMap<String, Command>();
        this.name = name;
        initializeProxy();
    }
    
    /**
     * Don't override it use initializeProxy(IMobyContext mobyContext) instead
     */
    @Deprecated
    protected void initializeProxy(){}
    protected void initializeProxy(IMobyContext mobyContext){};

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void registerCommand(Command command, String name)
    {
    	commands.put(name, command);
    }
    
    @Override
    public void removeCommand(String name)
    {
        commands.remove(name);
    }
    
    public Command getCommand(String commandName)
    {
    	return commands.get(commandName);
    }
    
    @Override
    public void executeCommand(IMobyContext mobyContext, String name, Object data, CommandListener listener)
    {
        Command command = commands.get(name);
                
        try {
            if (command!=null) {
            	
        		// Fresh instances come from the public no-arg constructor, giving each run clean
        		// state. A class lacking one throws here, and the exception is caught below.
        		if(!command.isSingleInstance())
        		{	
        			//Instanciate new command
        			Class<?> cl = command.getClass();
        			Constructor<?> ctor = cl.getConstructor();
        			command = (Command)ctor.newInstance();
        		}
        		
        		// The listener is reset on every run. Through the three-argument overload it
        		// becomes null, dropping any listener left on a reused instance.
        		command.setCommandListener(listener);
        		command.execute(mobyContext, data);
            } else {
                Log.e(TAG, "Command not executed, command missing :" + name);
            }            
        } catch (Exception e) {
            // Failures from lookup, construction or the command's own execute are logged and not
            // rethrown to the caller.
            Log.e(TAG, "Command not executed : " + name);
            Log.e(TAG, e.getMessage(),e);
        }
    }
    
    @Override
    public void executeCommand(IMobyContext mobyContext, String name, Object data)
    {
    	executeCommand(mobyContext, name, data, null);
    }

	@Override
	public boolean isRunning() {
		return started;
	}

	@Override
	public boolean start() {
		boolean result = true;

		// A second start returns false and leaves the flag set.
		if (!isRunning())
			started = true;
		else
		{
			Log.e(TAG, "Proxy "+ getName() +" already running");
			result = false;
		}			
		return result;
	}

	@Override
	public boolean stop() {
		boolean result = false;

		// Stopping an already stopped proxy returns false.
		if (isRunning())
		{
			started = false;
			result = true;
		}
		else

			Log.e(TAG, "Proxy "+ getName() +" already stopped");
		return result;
	}

}

/*
 * Proxy that registers the load-mobyt command under COMMAND_LOAD when it starts and removes it
 * when it stops. Both steps happen only if the base start or stop succeeds. It also holds the
 * error codes that command reports.
 */
package com.zenravel.client.android.mobyk.services.mobyts;

import com.zenravel.client.android.mobyk.enums.CommandEnum;
import com.zenravel.client.android.mobyk.factory.CommandFactory;
import com.zenravel.plugin.proxy.BaseProxy;

public class MobytProxy extends BaseProxy {
	
	public static final String NAME = "com.zenravel.mobyt.MobytProxy";
	public static final String COMMAND_LOAD = "com.zenravel.mobyt.MobytProxy.command.load";
	
	public static final int MOBYTS_ERROR_RESPONSE_EXCEPTION = 1001;
    public static final int MOBYTS_ERROR_BAD_REQUEST_TYPE = 1002;
    public static final int MOBYTS_ERROR_BAD_CONTEXT = 1002;
	
	public MobytProxy(String name) {
		super(name);
	}
	
	@Override
	public boolean start(){
		boolean res = super.start();
		
		// A failed base start leaves no command registered, so stop has nothing to remove.
		if(res)
			registerCommand(CommandFactory.getCommand(CommandEnum.LOAD_MOBYT, null), COMMAND_LOAD);
		
		return res;
	}
	
	@Override
	public boolean stop(){
		boolean res = super.stop();
		
		if(res)
			removeCommand(COMMAND_LOAD);
		
		return res;
	}
}

/*
 * Empties the mobyt stack held by the registered PopMobytContextProxy, then signals completion.
 */
package com.zenravel.plugin.popmobytcontext;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

public class ClearMobytCommand extends SimpleCommand
{
	@Override
	public void execute(IMobyContext context, Object data) 
	{
		// The base call must come first: it marks the command running, and finished() notifies the
		// listener only while running.
		super.execute(context, data);	

		PopMobytContextProxy proxy = (PopMobytContextProxy)CustomContextApiFacade.getInstance().retrieveProxy(PopMobytContextProxy.NAME);

		proxy.clearMobyt();

		finished();
	}
}

/*
 * Pops the top mobyt from the PopMobytContextProxy stack, but only when the given MobytVo equals
 * the current top, so a stale or out-of-order pop leaves the stack untouched.
 */
package com.zenravel.plugin.popmobytcontext;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

public class PopMobytCommand extends SimpleCommand
{

	@Override
	public void execute(IMobyContext context, Object object) 
	{
		super.execute(context, object);	

		// Null data skips the pop but still reaches finished(), so the listener is always told the
		// command ended.
		if(object != null)
		{
			PopMobytContextProxy proxy = (PopMobytContextProxy)CustomContextApiFacade.getInstance().retrieveProxy(PopMobytContextProxy.NAME);
			MobytVo mobyt = (MobytVo)object;

			// Only pop when the given mobyt is the one on top of the stack
			if(proxy.getActualMobyt() != null && proxy.getActualMobyt().equals(mobyt))
			{
				proxy.popMobyt();
			}
		}
		finished();
	}

}

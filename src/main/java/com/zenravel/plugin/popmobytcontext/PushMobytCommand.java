/*
 * Pushes the MobytVo given as data onto the PopMobytContextProxy stack and then signals
 * completion.
 */
package com.zenravel.plugin.popmobytcontext;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

public class PushMobytCommand extends SimpleCommand {
   
	@Override
    public void execute(IMobyContext context, Object object) 
	{
       super.execute(context, object);
               
      // Null data is not pushed, so getActualMobyt() returning null always means the stack is
      // empty; the command still finishes.
      if(object != null)
      {   
    	  PopMobytContextProxy proxy = (PopMobytContextProxy)CustomContextApiFacade.getInstance().retrieveProxy(PopMobytContextProxy.NAME);
    	  MobytVo mobyt = (MobytVo)object;
    	  
          proxy.pushMobyt(mobyt);
      }
      finished();
    }
}

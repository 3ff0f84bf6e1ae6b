/*
 * Adds one item to a collection variable. It looks up the variable definition by path, sets the
 * script context on the content accessor and calls putItem with the instruction's value params.
 * The boolean from putItem decides between a STATE_OK and a STATE_KO result map, and a thrown
 * MobyKException also gives STATE_KO.
 */
package com.zenravel.core.data.instruction.context;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionParamsVo;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class PutItemVariableCommand extends SimpleCommand {
	
	private final static String TAG = "PutItemVariableCommand";
	
	@Override
	public void execute(IMobyContext context, Object data) {
		super.execute(context, data);
		
		try {
			final ContextInstructionParamsVo editParams = (ContextInstructionParamsVo) data;
						
			ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
			final VariableDefinitionVo varDef = proxy.getVariableDefinitionByPath(editParams.getDefinition().getVariablePath());

			final IContextContentAccessor facade = context.getNotNullContentAccessor().getContextContentAccessor();
			facade.setScriptContainer(editParams.getScriptContext());
				// A false return means the accessor refused the item; it is logged with the value
				// and the variable path, then reported as STATE_KO.
				if (facade.putItem(editParams.getValueParams(), varDef)) {
					commandsucceeded(context);
				}
				else {
					Log.e(TAG, "PutItemVariableCommand" + " : Unable to insert " + editParams.getValueParams() + " in "+ editParams.getDefinition().getVariablePath());
					commandFailed(context);
				}
		}catch (final MobyKException e) {
			Log.e(TAG,e.getMessage(), e);
			commandFailed(context);
		}
	}
	
	protected void commandsucceeded(IMobyContext context)
	{
		// The result map replaces the input params, so PutInContextCommand reads "error_state"
		// from it after finished().
		setData(new HashMap<String, Object>());
		((Map<String, Object>)getData()).put("error_state",ContextProxy.STATE_OK);
		finished();
	}
	
	protected void commandFailed(IMobyContext context)
	{
		setData(new HashMap<String, Object>());
		((Map<String, Object>)getData()).put("error_state",ContextProxy.STATE_KO);
		finished();
	}
	
}

/*
 * Removes one item from a collection variable. It looks up the variable definition by path, points
 * the context content accessor at the instruction's script context, and asks it to clear the item
 * named by the value params. The outcome is reported only through a new result map whose
 * "error_state" is STATE_OK or STATE_KO, read by PutInContextCommand's listener after finished().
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

public class ClearItemVariableCommand extends SimpleCommand {
	private final static String TAG = "ClearItemVariableCommand";

	@SuppressWarnings("unchecked")
	@Override
	public void execute(IMobyContext context, Object data) {
		super.execute(context, data);

		try {
			final ContextInstructionParamsVo editParams = (ContextInstructionParamsVo) data;
			ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
			final VariableDefinitionVo varDef = proxy.getVariableDefinitionByPath(editParams.getDefinition().getVariablePath());

			final IContextContentAccessor facade = context.getNotNullContentAccessor().getContextContentAccessor();
			// Set before clearItem so the accessor works against this instruction's script context
			// rather than whichever one was set before.
			facade.setScriptContainer(editParams.getScriptContext());

			facade.clearItem(editParams.getValueParams(), varDef);
			// Only MobyKException is turned into STATE_KO; any other exception propagates out of
			// execute without a result map.
			commandsucceeded(context);
		}
		catch (final MobyKException e) {
			Log.e(TAG, e.getMessage(), e);
			commandFailed(context);
		}
	}

	protected void commandsucceeded(IMobyContext ctx) {
		// setData replaces the input params with the result map, so after this getData() no longer
		// returns the ContextInstructionParamsVo.
		setData(new HashMap<String, Object>());
		((Map<String, Object>) this.getData()).put("error_state", ContextProxy.STATE_OK);
		finished();
	}

	protected void commandFailed(IMobyContext ctx) {
		setData(new HashMap<String, Object>());
		((Map<String, Object>) this.getData()).put("error_state", ContextProxy.STATE_KO);
		finished();
	}
}

/*
 * Empties a single-valued variable: it resolves the variable definition from the instruction's
 * path, sets the script context on the content accessor, and calls clearValueInVariable. It
 * finishes with a result map holding STATE_OK, or STATE_KO when the accessor throws
 * MobyKException.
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

public class ClearSingleVariableCommand extends SimpleCommand {
	/**
	 * The tag is "PutSingleVarCommand", so this class logs under the same tag as
	 * PutSingleVariableCommand.
	 */
	private final static String TAG = "PutSingleVarCommand";

	@Override
	public void execute(IMobyContext context, Object data) {
		super.execute(context, data);

		try {
			final ContextInstructionParamsVo editParam = (ContextInstructionParamsVo) data;

			final ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
			final VariableDefinitionVo varDef = proxy.getVariableDefinitionByPath(editParam.getDefinition().getVariablePath());

			final IContextContentAccessor facade = context.getNotNullContentAccessor().getContextContentAccessor();
			facade.setScriptContainer(editParam.getScriptContext());

			// No boolean is returned here, so success means only that no MobyKException was
			// thrown.
			facade.clearValueInVariable(varDef);
			commandsucceeded();
		}
		catch (final MobyKException e) {
			Log.e(TAG, e.getMessage(), e);
			commandFailed();
		}
	}

	private void commandsucceeded() {
		final Map<String, Object> dataTmp = new HashMap<String, Object>();
		dataTmp.put("error_state", ContextProxy.STATE_OK);

		// The result map replaces the input params before finished(), so it is the data the
		// command holds when it finishes.
		setData(dataTmp);

		finished();
	}

	private void commandFailed() {
		final Map<String, Object> dataTmp = new HashMap<String, Object>();
		dataTmp.put("error_state", ContextProxy.STATE_KO);

		setData(dataTmp);

		finished();
	}
}

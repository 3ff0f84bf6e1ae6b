/*
 * Copies one entry out of a collection variable into another variable. The origin is the
 * definition's variable path and the destination is the entity path of the GetItemOperationVo,
 * while the key is the instruction's value params. The command succeeds only when the entry exists
 * and the accessor accepts it in the destination; every other outcome, including a thrown
 * MobyKException, ends with STATE_KO.
 */
package com.zenravel.core.data.instruction.context;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.facade.accessor.MapEntitiesContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionParamsVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.GetItemOperationVo;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class GetItemVariableCommand extends SimpleCommand {
	private final static String TAG = "GetItemVariableCommand";

	@SuppressWarnings("unchecked")
	@Override
	public void execute(IMobyContext context, Object data) {
		super.execute(context, data);

		try {
			final ContextInstructionParamsVo editParam = (ContextInstructionParamsVo) data;

			final ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
			final VariableDefinitionVo varDefOrigin = proxy.getVariableDefinitionByPath(editParam.getDefinition().getVariablePath());
			// The operation must be a GetItemOperationVo; any other operation type throws a
			// ClassCastException here, which the MobyKException handler does not catch.
			final VariableDefinitionVo varDefDefDestination = proxy.getVariableDefinitionByPath(((GetItemOperationVo) editParam
					.getDefinition().getOperation()).getEntityPath());

			final IContextContentAccessor facade = context.getNotNullContentAccessor().getContextContentAccessor();
			facade.setScriptContainer(editParam.getScriptContext());

			// The origin value must be a MapEntitiesContentAccessorFacade whose data is a Map, or
			// null while the collection is empty; a ClassCastException here is not caught.
			final MapEntitiesContentAccessorFacade stored = (MapEntitiesContentAccessorFacade) facade.getValueInVariable(varDefOrigin);
			// A null stored value or null data gives a null collection, which skips the lookup and
			// leads to failure.
			final Map<?, ?> collection = stored != null ? (Map<?, ?>) stored.getData() : null;

			Object value = null;
			if (collection != null) {
				// Keys are matched with equals, so the value params must have the key's type; a
				// map built by PutSingleVariableCommand is keyed by the string content of the
				// entity field, for example "A12".
				value = collection.get(editParam.getValueParams());
			}

			// The && short-circuits, so a missing entry never calls putValueInVariable and the
			// destination is left unchanged; a false return from the accessor also fails.
			if (value != null && facade.putValueInVariable(value, varDefDefDestination)) {
				commandsucceeded();
			}
			else {
				Log.e(TAG, "Unable to insert " + editParam.getValueParams() + " in "
						+ editParam.getDefinition().getVariablePath());
				commandFailed();
			}
		}
		catch (final MobyKException e) {
			Log.e(TAG, e.getMessage(), e);
			commandFailed();
		}
	}

	private void commandsucceeded() {
		final Map<String, Object> dataTmp = new HashMap<String, Object>();
		dataTmp.put("error_state", ContextProxy.STATE_OK);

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

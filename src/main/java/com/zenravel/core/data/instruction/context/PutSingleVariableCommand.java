/*
 * Writes the instruction's value into a variable after reshaping it to fit the definition. A
 * non-empty HashMap aimed at a single ENTITY variable is reduced to one of its values. A
 * MobytListVo aimed at a multiple variable becomes a map keyed by each item's entity-field string.
 * The reshaped value replaces the instruction's value params and is passed to putValueInVariable,
 * whose boolean decides between STATE_OK and STATE_KO.
 */
package com.zenravel.core.data.instruction.context;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionParamsVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.ObjectTypeEnum;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

public class PutSingleVariableCommand extends SimpleCommand {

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
			// isAssignableFrom also accepts HashMap subclasses; a plain HashMap iterates in no set
			// order, so with several entries the value picked is whichever comes first, while a
			// single entry like {"k": e1} simply yields e1.
			if(editParam.getValueParams()!=null && HashMap.class.isAssignableFrom(editParam.getValueParams().getClass())
				&& ((HashMap)editParam.getValueParams()).size()>0 && !varDef.getDefinition().isMultiple() && varDef.getDefinition().getType()==ObjectTypeEnum.ENTITY){
				// get first Entity item.
				editParam.setValueParams(((Map.Entry)((HashMap)editParam.getValueParams()).entrySet().iterator().next()).getValue());
			}
			
			// The list is replaced by a map of field content to item; for three items whose field
			// contents are "1", "2", "1", the map has two keys and the later "1" item replaces the
			// earlier.
			if (editParam.getValueParams() != null
					&& MobytListVo.class.isAssignableFrom(editParam.getValueParams().getClass()) && varDef.getDefinition().isMultiple()) {

				final Map<String, Object> maps = new HashMap<String, Object>();
				for (final MobytVo mobyt : ((MobytListVo) editParam.getValueParams()).getMobytList()) {
					maps.put(mobyt.getStringContentByFieldId(varDef.getDefinition().getEntityFieldId()), mobyt);
				}
				editParam.setValueParams(maps);
			}

			// The value may still be null or in its original shape when neither branch matched;
			// the accessor alone decides whether it is accepted.
			if (facade.putValueInVariable(editParam.getValueParams(), varDef)) {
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

	protected void commandsucceeded() {
		final Map<String, Object> dataTmp = new HashMap<String, Object>();
		dataTmp.put("error_state", ContextProxy.STATE_OK);

		// Replacing the data before finished() means the input params are no longer reachable
		// through getData() once the command ends.
		setData(dataTmp);
		finished();
	}

	protected void commandFailed() {
		final Map<String, Object> dataTmp = new HashMap<String, Object>();
		dataTmp.put("error_state", ContextProxy.STATE_KO);

		setData(dataTmp);
		finished();
	}
}

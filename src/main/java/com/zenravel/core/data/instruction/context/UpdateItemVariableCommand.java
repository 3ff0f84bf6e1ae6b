/*
 * Merges an instruction's entity builder into the entity already stored in a context variable,
 * then lets PutSingleVariableCommand store the result. It resolves the variable definition from
 * the path and reads the current value through the context accessor. When that value wraps an
 * entity, the instruction's value params are replaced with a new MobytVo built from the updated
 * JSON before the superclass execute runs.
 */
package com.zenravel.core.data.instruction.context;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionParamsVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.services.mobyts.EntityBuilder;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import org.json.JSONObject;

public class UpdateItemVariableCommand extends PutSingleVariableCommand {
    private static final String TAG = "UpdateItemVariableCommand";

    @Override
    public void execute(IMobyContext context, Object data) {

        try {
            ContextInstructionParamsVo editParam = (ContextInstructionParamsVo) data;

            ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");
            VariableDefinitionVo varDef = proxy.getVariableDefinitionByPath(editParam.getDefinition().getVariablePath());
            IContextContentAccessor facade = context.getNotNullContentAccessor().getContextContentAccessor();
            facade.setScriptContainer(editParam.getScriptContext());

            Object value = facade.getValueInVariable(varDef);
            // Only an EntityContentAccessorFacade value is merged. With any other value, or none,
            // the builder itself reaches the put, which refuses it: the instruction fails.
            if (value != null && value instanceof EntityContentAccessorFacade) {
                // updateJson is applied to the stored entity's JSON, and the merged JSON replaces
                // the builder in the params, so super.execute puts a full MobytVo rather than the
                // builder.
                MobytVo entity = (MobytVo) ((EntityContentAccessorFacade) value).getData();
                EntityBuilder entityBuilder = (EntityBuilder)editParam.getValueParams();
                JSONObject newMobyt = entityBuilder.updateJson(entity.getJSON());
                editParam.setValueParams(new MobytVo(newMobyt));
            }

            super.execute(context,data);
        } catch (MobyKException e) {
            // A read failure is logged and ends the instruction through commandFailed;
            // super.execute is not reached.
            Log.e(TAG,e.getMessage(),e);
            commandFailed();
        }

    }
}

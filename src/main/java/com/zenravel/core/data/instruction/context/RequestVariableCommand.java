/*
 * Runs a context instruction that either loads entities into a context variable or sends the
 * entity held in one for collection. execute finds the variable definition from the instruction's
 * path and keeps it in mVariable, then branches on the operation method. For "get" it starts a
 * LOAD_MOBYT command whose finish callback hands the response to receiveResult. For any other
 * method it reads the variable's current value, extracts one MobytVo and passes it to
 * CollectFormManager. Both paths end in commandsucceeded or commandFailed, which publish the
 * response description through setData and call finished, which clears mVariable; the callbacks
 * read mVariable, so finished must not run before the loader or collector reports back.
 */
package com.zenravel.core.data.instruction.context;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.CommandEnum;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.CommandFactory;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionParamsVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.RequestOperationVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.collect.CollectFormManager;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.accessor.IEntityContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestVariableCommand extends SimpleCommand {

    private static final String TAG = "RequestVariableCommand";
    /**
     * Definition resolved in execute and read later by receiveResult from the loader callback;
     * finished sets it back to null.
     */
    VariableDefinitionVo mVariable;
    /**
     * Loader command started in the "get" branch, held on the command while it runs.
     */
    SimpleCommand entitiesCommand;
    /**
     * Collector created in the other branch; its listener reports the outcome of the send.
     */
    CollectFormManager entityCollect;

    @Override
    public void execute(final IMobyContext context, Object data) {
        super.execute(context,data);



        // The instruction data must be a ContextInstructionParamsVo whose operation is a
        // RequestOperationVo, or these casts throw ClassCastException.
        final ContextInstructionParamsVo editParams = (ContextInstructionParamsVo) data;
        RequestOperationVo operation = (RequestOperationVo) editParams.getDefinition().getOperation();
        ContextProxy contextProxy = (ContextProxy)CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");

        mVariable = contextProxy.getVariableDefinitionByPath(editParams.getDefinition().getVariablePath());

        // The method string is compared exactly: only "get" loads, and every other value,
        // including "GET", takes the collect branch.
        if (operation.getMethod().equals("get")) {
            // The loader is built from the definition's custom class and reports only through
            // commandFinished; the started and cancel callbacks below do nothing.
            entitiesCommand = CommandFactory.getCommand(CommandEnum.LOAD_MOBYT, editParams.getDefinition().getCustomClass());
            entitiesCommand.setCommandListener(new CommandListener() {
                @Override
                public void commandStarted(Command command) {

                }

                @Override
                public void commandFinished(Command command, Object data) {

                    receiveResult(context, editParams, data);
                }

                @Override
                public void commandWillCanceled(Command command) {
                }
            });
            RequestParamsVo requestParams = new RequestParamsVo(context.getApplicationId(), operation.getRequest());
            requestParams.setEventParams(editParams.getEventParams());
            // The request targets the variable's entity: for an entity id 12 the family id is 12
            // and the entity reference is "#12".
            requestParams.setFamId(mVariable.getDefinition().getEntityId());
            requestParams.setEntity("#" + mVariable.getDefinition().getEntityId());

            entitiesCommand.execute(context, requestParams);
        } else {
            MobytVo toCollect = null;
            try {
                IContextContentAccessor facade = context.getNotNullContentAccessor().getContextContentAccessor();
                facade.setScriptContainer(editParams.getScriptContext());
                Object storeData = facade.getValueInVariable(mVariable);
                if (storeData != null) {
                    // A multiple variable stored as a Map yields the first of its values in the
                    // map's iteration order, and only if that value is a MobytVo; an empty map
                    // gives nothing to collect.
                    if (mVariable.getDefinition().isMultiple() && Map.class.isAssignableFrom(storeData.getClass())) {
                        Collection allVues = ((Map)storeData).values();
                        if (allVues.size() > 0) {
                            if (MobytVo.class.isAssignableFrom(allVues.toArray()[0].getClass())) {
                                toCollect = (MobytVo) allVues.toArray()[0];
                            }
                        }
                    } else if ( IEntityContentAccessor.class.isAssignableFrom(storeData.getClass())) {
                        toCollect = ((IEntityContentAccessor<MobytVo>) storeData).getData();
                    } else if (MobytVo.class.isAssignableFrom(storeData.getClass())) {
                        toCollect = (MobytVo)storeData;
                    }
                }
                
            } catch (MobyKException e) {
                // A read failure is logged and treated like an empty variable, so it ends in the
                // 801 failure below.
                Log.e(TAG,e.getMessage(),e);
                toCollect = null;
            }
            if (toCollect != null ) {
                entityCollect = new CollectFormManager(context);
                // The collector receives the entity, the request, the variable's entity id and the
                // authenticated user's uid and session description; context.getContext() must be a
                // MobyKActivity for these casts.
                entityCollect.collectEntity(toCollect,  operation.getRequest(),
                        mVariable.getDefinition().getEntityId(),
                        ((MobyKActivity)context.getContext()).getAuthenticateService().getUserUid(),
                        ((MobyKActivity)context.getContext()).getAuthenticateService().getUserSession().getUserSessionDescription(),
                        new CollectFormManager.CollectListener() {

                    @Override
                    public void collectFormDidFinish() {
                        commandsucceeded(context, editParams, new ResponseVo(null));
                    }

                    @Override
                    public void collectFormDidFail(int codeError) {
                        // Codes of 600 and above are reported as internal_error and lower ones as
                        // http_error: 404 gives http_error, 601 gives internal_error.
                        commandFailed(context,editParams,new ResponseVo(codeError>=600?"internal_error":"http_error",codeError));
                    }
                });
            }else {
                // No MobytVo was found in the variable, so the command fails with internal_error
                // and code 801 without contacting the collector.
                ResponseVo responseVo = new ResponseVo("internal_error", 801);
                commandFailed(context, editParams, responseVo);
            }
        }

    }



    /***
     * receiveResult: Cette méthode est appelée par la callback du loader afin de stocker le résultat
     * dans la variable de contexte
     *
     * @param context
     * @param editParams
     * @param data
     */
    protected  void  receiveResult( IMobyContext context, ContextInstructionParamsVo editParams,Object data) {
        // The loader data must be a ResponseVo; only an ok response can change the variable, and a
        // failed one is forwarded unchanged to commandFailed.
        RequestOperationVo operation = (RequestOperationVo) editParams.getDefinition().getOperation();
        ResponseVo response = (ResponseVo)data;
        try {
            if (response.isOk()) {
                if (operation.getMethod().equals("get")) {
                    // An ok response with a null result leaves the variable untouched but still
                    // succeeds.
                    if (response.getResult() != null) {
                        List<MobytVo> mobyts = ((MobytListVo) response.getResult()).getMobytList();
                        IContentAccessor rootAccessor = context.getNotNullContentAccessor();
                        rootAccessor.setScriptContextContainer(editParams.getScriptContext());

                        // A multiple variable is stored as a map keyed by each entity's string
                        // value for the definition's entity field; entities lacking that field are
                        // skipped and a repeated key keeps the later entity, so keys a, b, a give
                        // two entries with a mapped to the third entity.
                        if (mVariable.getDefinition().isMultiple()) {
                            Map<String, MobytVo> map = new HashMap<String, MobytVo>();
                            for (MobytVo mb : mobyts) {
                                if (mb.getStringContentByFieldId(mVariable.getDefinition().getEntityFieldId()) != null) {
                                    map.put(mb.getStringContentByFieldId(mVariable.getDefinition().getEntityFieldId()), mb);
                                }
                            }
                            // The clear depends on the list size, not the map: a non-empty list
                            // whose entities all lack the field still stores an empty map.
                            if (mobyts.size() > 0) {

                                rootAccessor
                                        .getContextContentAccessor().putValueInVariable(map, mVariable);

                            } else {
                                rootAccessor
                                        .getContextContentAccessor().clearValueInVariable(mVariable);
                            }
                        } else {
                            // A single variable takes only the first entity; an empty list clears
                            // it.
                            MobytVo mb = null;
                            if (mobyts.size() > 0) {
                                mb = mobyts.get(0);
                            }
                            if (mb != null) {
                                rootAccessor.getContextContentAccessor().putValueInVariable(mb, mVariable);

                            } else {
                                rootAccessor
                                        .getContextContentAccessor().clearValueInVariable(mVariable);

                            }

                        }

                    }

                }
                commandsucceeded(context, editParams, response);
            } else  {

                commandFailed(context,editParams,response);

            }
        }catch (MobyKException e) {
            // An accessor error is logged and reported with the original response through
            // commandFailed.
            Log.e(TAG,e.getMessage(),e);
            commandFailed(context,editParams,response);
        }
    }

    protected void commandsucceeded(IMobyContext root, ContextInstructionParamsVo editParams, ResponseVo response) {
        // The response description becomes the command's data; when a result exists it must be a
        // MobytListVo, whose total count and list are added under "total" and "entities".
        Map<String,Object> result = response.getResponseDescription();
        if (response.getResult() != null) {
            result.put("total", ((MobytListVo)response.getResult()).getCountTotal());
            result.put("entities", response.getResult());
        }
        setData(result);
        finished();
    }

    protected void commandFailed(IMobyContext root, ContextInstructionParamsVo editParams, ResponseVo response) {
        // Failures publish only the response description, then finish the same way as a success.
        Map<String,Object> result = response.getResponseDescription();
        setData(result);
        finished();
    }


    @Override
    public void finished() {
        // mVariable is cleared before the superclass finishes, so the definition does not outlive
        // this run.
        mVariable = null;
        super.finished();
    }
}

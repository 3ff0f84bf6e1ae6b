/*
 * Runs a script made of condition-guarded blocks. The event params and script context from the
 * data map are loaded into the root content accessor first, so conditions and paths resolve
 * against this run. Each block's condition is evaluated: when it holds, or is absent, the block's
 * instructions run; otherwise its onFailed instructions run, if any. A final instruction stops the
 * rest of the script. Instructions are dispatched by parser name: view and context instructions
 * start their own commands, action instructions go back through ActionProxy, and plugin
 * instructions do nothing. finished() is called once execute ends normally or after a
 * MobyKException.
 */
package com.zenravel.client.android.mobyk.services.action.command;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.IActionVo;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionParamsVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.ViewInstructionVo;
import com.zenravel.client.android.mobyk.services.action.ActionProxy;
import com.zenravel.plugin.condition.ConditionParser;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EventReceiverCommand extends SimpleCommand {

    private static final String TAG = "EventReceiverCommand";
    /**
     * Regenerated on each execute and used only to tag log lines, so the lines of interleaved
     * script runs can be told apart.
     */
    private String privateUid;
    private static final String LOGSCRIPT = "MobyScript";
    /**
     * View and context commands are added before they run and removed only when they report
     * commandFinished.
     */
    private final List<Command> waitingActionCommand = new ArrayList<Command>();

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        privateUid = UUID.randomUUID().toString();
        try {

            // Scripts run only when the context is a MobyKActivity; otherwise an error is logged
            // and no block runs, but finished() is still reached.
            if (context.getContext() instanceof MobyKActivity) {
                // Expects the HashMap built by ActionProxy.executeScript. Another map type throws
                // ClassCastException, which this try does not catch.
                HashMap<String, Object> maps = (HashMap<String, Object>) data;
                List<MacroScriptVo> actionParams = (List<MacroScriptVo>) maps.get(ActionProxy.PARAM_ACTION);
                RootContentAccessorFacade contentAccessor = (RootContentAccessorFacade) context.getNotNullContentAccessor();
                // Set before the parsers are created and before any instruction runs;
                // executeInstruction reads the events back from this accessor.
                contentAccessor.setParamEvents((Map<String, Object>) maps.get(ActionProxy.PARAM_EVENTS));
                contentAccessor.setScriptContextContainer((IContextContainer) maps.get(ActionProxy.PARAM_SCRIPT_CONTEXT));
                // Parser Les conditions;
                ConditionParser conditionParser = new ConditionParser(contentAccessor);
                PathParser pathParser = new PathParser(contentAccessor);
                // Once set, every later instruction and block is skipped. The loops keep iterating
                // but do nothing.
                boolean endLooping = false;
                for (MacroScriptVo block : actionParams) {
                    if (!endLooping) {
                        if (block.getCondition() != null) {
                            Log.d(LOGSCRIPT, "[SCRIPT " + privateUid + "][executeCondition][" + block.getCondition().getLabel() + "]");
                        }
                        // A block without a condition always runs. Example: with blocks [B1
                        // without a condition holding i1 and a final i2, B2], i1 and i2 run and B2
                        // is skipped entirely.
                        if (block.getCondition() == null || conditionParser.isTrueCondition(block.getCondition())) {
                            if (block.getCondition() != null) {
                                Log.d(LOGSCRIPT, "[SCRIPT " + privateUid + "][executeCondition][OK]");
                            }
                            Log.d(LOGSCRIPT, "[SCRIPT +" + privateUid + "][executeBlock][" + block.getLabel() + "]");
                            for (IInstruction instruction : block.getInstructions()) {
                                if (!endLooping) {
                                    executeInstruction(context, instruction, pathParser);
                                    if (instruction.isFinalInstruction()) {
                                        Log.d(LOGSCRIPT, "[SCRIPT " + privateUid + "][exit]");
                                        endLooping = true;
                                    }
                                }
                            }
                        } else {
                            if (block.getCondition() != null) {
                                Log.d(LOGSCRIPT, "[SCRIPT " + privateUid + "][executeCondition][KO]");
                            }
                            // A false condition with no onFailed list simply moves on to the next
                            // block.
                            if (block.getOnFailed() != null) {
                                Log.d(LOGSCRIPT, "[SCRIPT +" + privateUid + "][executeBlock Failed][" + block.getLabel() + "]");
                                for (IInstruction instruction : block.getOnFailed()) {
                                    if (!endLooping) {
                                        executeInstruction(context, instruction, pathParser);
                                        if (instruction.isFinalInstruction()) {
                                            Log.d(LOGSCRIPT, "[SCRIPT " + privateUid + "][exit]");
                                            endLooping = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "Error : Context must be instance of MobyKActivity");
            }
        } catch (MobyKException e) {
            // Only MobyKException is caught here; reflection failures are handled inside
            // executeInstruction, so a failing instruction does not stop the script.
            Log.e(TAG, e.getMessage(), e);
        }
        // Reached after a full run, an early exit or a caught MobyKException, which signals
        // completion to this command's listener.
        finished();
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    /**
     * Execute une instruction
     *
     * @param context       Le context de mobyK
     * @param instruction   L'instruction à exécuter
     * @param path          Le parser de path
     */
    private void executeInstruction(IMobyContext context, IInstruction instruction, PathParser path) {
        try {
            RootContentAccessorFacade rootContentAccessorFacade = (RootContentAccessorFacade) path.getContentAccessor();
            rootContentAccessorFacade.setLocales(instruction.getLocales());
            Log.d(LOGSCRIPT, "[SCRIPT " + privateUid + "][executeInstruction][" + instruction.getInstructionLabel() + "]");
            // Any parser name other than the four cases falls through without effect, as does
            // plugin.
            switch (instruction.getInstructionType().getParser()) {
                case "view":
                    // A new view command is built for each instruction through the resolved
                    // class's (IMobyContext, IInstruction) constructor. Reflection failures land
                    // in the catches below and are only logged.
                    Class currentClass = context.getResolverCustomClass().getCustomClass("MBVCoreUi",
                            "viewInstructionManager");
                    Constructor constructor = currentClass.getConstructor(IMobyContext.class, IInstruction.class);
                    final Command viewActionCommand = (Command) constructor.newInstance(context, instruction);
                    // Added before execute, so the listener's remove comes after the add even if
                    // the command finishes during execute.
                    waitingActionCommand.add(viewActionCommand);
                    viewActionCommand.setCommandListener(new CommandListener() {

                        @Override
                        public void commandWillCanceled(Command command) {
                            //Rien à faire
                        }

                        @Override
                        public void commandStarted(Command command) {
                        }

                        @Override
                        public void commandFinished(Command command, Object data) {
                            waitingActionCommand.remove(command);
                        }
                    });
                    Map<String, Object> maps = new HashMap<String, Object>();
                    // A view parser type implies a ViewInstructionVo here; any other class throws
                    // ClassCastException, which is not caught.
                    maps.put(ActionProxy.PARAM_VIEW_SELECTOR, ((ViewInstructionVo) instruction).getSelector());
                    maps.put(ActionProxy.PARAM_VIEW_OPERATION, ((ViewInstructionVo) instruction).getOperation());
                    // Events come from the accessor set in execute; the script context comes from
                    // this command's own data map.
                    maps.put(ActionProxy.PARAM_EVENTS, ((RootContentAccessorFacade) path.getContentAccessor()).getParamEvents());
                    maps.put(ActionProxy.PARAM_SCRIPT_CONTEXT, ((Map<String, Object>) getData()).get(ActionProxy.PARAM_SCRIPT_CONTEXT));
                    viewActionCommand.execute(context, maps);
                    break;
                case "context":
                    ContextInstructionVo contextInstructionVo = ((ContextInstructionVo) instruction);
                    ContextInstructionParamsVo paramsVo = new ContextInstructionParamsVo(contextInstructionVo);
                    // The operation value is resolved now against the path parser, so the context
                    // command receives the computed value rather than a path.
                    Object valuePath = contextInstructionVo.getOperation().getValue(path);
                    paramsVo.setValueParams(valuePath);
                    paramsVo.setScriptContext((IContextContainer) ((Map<String, Object>) getData()).get(ActionProxy.PARAM_SCRIPT_CONTEXT));
                    paramsVo.setEventParams(((RootContentAccessorFacade) path.getContentAccessor()).getParamEvents());
                    Command contextActionCommand = (Command) context.getResolverCustomClass().getCustomObject("MBVCoreData",
                            "contextInstructionManager");
                    waitingActionCommand.add(contextActionCommand);
                    contextActionCommand.setCommandListener(new CommandListener() {

                        @Override
                        public void commandWillCanceled(Command command) {
                            //Rien à faire
                        }

                        @Override
                        public void commandStarted(Command command) {
                        }

                        @Override
                        public void commandFinished(Command command, Object data) {
                            waitingActionCommand.remove(command);
                        }
                    });
                    contextActionCommand.execute(context, paramsVo);
                    break;
                case "plugin":
                    break;
                case "action":
                    // Nested actions go through ActionProxy's COMMAND_EXECUTE, so they are tracked
                    // in its currentCommands. They receive the events and script context from this
                    // command's original data map.
                    ActionProxy actionProxy = (ActionProxy) CustomContextApiFacade.getInstance().retrieveProxy(ActionProxy.NAME);
                    IActionVo actionVo = (IActionVo) instruction;
                    actionProxy.executeAction(context, actionVo, (Map<String, Object>) ((Map<String, Object>) getData()).get(ActionProxy.PARAM_EVENTS),
                            (IContextContainer) ((Map<String, Object>) getData()).get(ActionProxy.PARAM_SCRIPT_CONTEXT));
                    break;
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (InstantiationException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}

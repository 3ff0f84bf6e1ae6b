/*
 * Runs actions and scripts for the app by packing their arguments into a map and dispatching them
 * to one of two commands registered at initialization. executeAction goes to the command resolved
 * at runtime under COMMAND_EXECUTE, and executeScript goes to an EventReceiverCommand under
 * COMMAND_EVENT_RECEIVER. The executeCommand override attaches a listener that keeps
 * currentCommands in step with the commands in flight: a command is added when it starts and
 * removed when it is cancelled or finishes. That list is then used to forward activity results,
 * and the before-body and body-ready notifications, to the running commands. The other activity
 * callbacks do nothing.
 */
package com.zenravel.client.android.mobyk.services.action;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IActivityDelegate;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.action.IActionVo;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.services.action.command.EventReceiverCommand;
import com.zenravel.client.android.mobyk.services.action.command.ICallModuleCommand;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.SimpleContext;
import com.zenravel.plugin.context.model.ScopeTypeEnum;
import com.zenravel.plugin.proxy.BaseProxy;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.MacroCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ActionProxy extends BaseProxy implements IActivityDelegate {

    private static final String TAG = "ActionProxy";

    /**
     * Name under which this proxy is looked up; EventReceiverCommand retrieves it through
     * CustomContextApiFacade with this value.
     */
    public static final String NAME = "ActionProxy";
    /**
     * Command names bound in initializeProxy; executeAction and executeScript dispatch to them
     * respectively.
     */
    public static final String COMMAND_EXECUTE = "com.zenravel.proxy.action.command.execute";
    public static final String COMMAND_EVENT_RECEIVER = "com.zenravel.proxy.action.command.event.receiver";

    /**
     * Keys of the map EventReceiverCommand builds for view instruction commands.
     */
    public static final String PARAM_VIEW_SELECTOR = "PARAM_VIEW_SELECTOR";
    public static final String PARAM_VIEW_SELECTOR_RESULT = "PARAM_VIEW_SELECTOR_RESULT";
    public static final String PARAM_VIEW_OPERATION = "PARAM_VIEW_OPERATION";

    /**
     * Keys of the data map handed to the registered commands; the receiving command reads its
     * inputs back by these keys.
     */
    public static final String PARAM_EVENTS = "PARAM_EVENTS";
    public static final String PARAM_ACTION = "PARAM_ACTION";
    public static final String PARAM_TRACKING = "PARAM_RESULT";
    public static final String PARAM_SCRIPT_CONTEXT = "PARAM_SCRIPT_CONTEXT";

    public static final String RESULT_PHONE = "result_phone";
    public static final String RESULT_VIDEO = "result_video";
    public static final String RESULT_URL = "result_url";
    /**
     * Commands reported started and not yet cancelled or finished. Only commands launched through
     * this class's three-argument executeCommand are tracked here.
     */
    public List<Command> currentCommands = new ArrayList<Command>();

    public ActionProxy(IMobyContext context, String name) {
        super(context, name);
    }

    public void executeAction(IMobyContext context, IActionVo action) {
        // Passes null event params and a null container, so the command still gets both keys,
        // mapped to null.
        executeAction(context, action, null, null);
    }

    public void executeAction(IMobyContext context, IActionVo action, Map<String, Object> eventParams,
                              IContextContainer localContextContainer) {
        // HashMap accepts null values, so all three keys are present even when the caller passes
        // nulls.
        Map<String, Object> data = new HashMap<>();
        data.put(PARAM_ACTION, action);
        data.put(PARAM_EVENTS, eventParams);
        data.put(PARAM_SCRIPT_CONTEXT, localContextContainer);
        executeCommand(context, COMMAND_EXECUTE, data);
    }

    /**
     * Unlike executeAction, this does nothing when action is null and leaves out PARAM_EVENTS when
     * eventParams is null. When no container is given it substitutes a fresh SCRIPT-scoped
     * SimpleContext, so the receiver always finds a script context.
     */
    public void executeScript(IMobyContext context, List<MacroScriptVo> action, Map<String, Object> eventParams, IContextContainer localContainer) {
        if (action != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(PARAM_ACTION, action);
            if (eventParams != null)
                params.put(PARAM_EVENTS, eventParams);
            if (localContainer == null) {
                params.put(PARAM_SCRIPT_CONTEXT, new SimpleContext(ScopeTypeEnum.SCRIPT));
            } else {
                params.put(PARAM_SCRIPT_CONTEXT, localContainer);
            }
            executeCommand(context, COMMAND_EVENT_RECEIVER, params);
        }
    }

    @Override
    protected void initializeProxy(IMobyContext context) {
        super.initializeProxy(context);
        // Resolved by name at runtime and cast to Command; an object of another type fails here
        // with ClassCastException.
        Command actionCommand = (Command) context.getResolverCustomClass().getCustomObject("MBVCoreController",
                "controllerInstructionManager");
        registerCommand(actionCommand, COMMAND_EXECUTE);
        registerCommand(new EventReceiverCommand(), COMMAND_EVENT_RECEIVER);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Forwards the result only to tracked commands that are themselves activity delegates; other
     * commands are skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "[onActivityResult]" + requestCode + " " + resultCode);
        // Iterates over a copy because a delegate may finish while handling the result, and the
        // listener's removal would otherwise break iteration of currentCommands.
        for (Command c : new ArrayList<>(currentCommands)) {
            if (c instanceof IActivityDelegate) {
                ((IActivityDelegate) c).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {

    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }

    @Override
    public void executeCommand(IMobyContext context, String commandName, Object data) {
        // The listener is what fills currentCommands. Calling the four-argument overload directly,
        // with another listener, bypasses this tracking.
        executeCommand(context, commandName, data, new CommandListener() {
            @Override
            public void commandStarted(Command command) {
                currentCommands.add(command);
            }

            @Override
            public void commandWillCanceled(Command command) {
                currentCommands.remove(command);
            }

            @Override
            public void commandFinished(Command command, Object data) {
                currentCommands.remove(command);
            }
        });
    }

    /**
     * Only MacroCommand entries are inspected, and within them only sub-commands that implement
     * ICallModuleCommand and report isRunning are notified. A top-level command implementing
     * ICallModuleCommand is not notified. Any exception ends the walk for the remaining commands
     * and is printed, not rethrown.
     */
    public void bodyIsReady(BodyModuleView currentBody, MobytListVo rootMbts) {
        try {
            List<Command> list = Collections.synchronizedList(currentCommands);
            List<Command> malistCopie = new ArrayList<Command>();
            // Works on a snapshot, so commands finishing or starting during notification do not
            // disturb the iteration.
            malistCopie.addAll(list);

            synchronized (malistCopie) {
                ListIterator<Command> iterator = malistCopie.listIterator();
                while (iterator.hasNext()) {
                    Command tmp = iterator.next();
                    if (tmp instanceof MacroCommand) {
                        List<Command> subCommands = ((MacroCommand) tmp).getSubCommands();
                        for (Command commandTmp : subCommands) {
                            if (commandTmp instanceof ICallModuleCommand && commandTmp.isRunning()) {
                                ((ICallModuleCommand) commandTmp).bodyIsReady(currentBody, rootMbts);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same walk and filtering as bodyIsReady, but sends the pre-ready notification with only the
     * body view.
     */
    public void beforeBodyIsReady(BodyModuleView currentBody) {
        try {
            List<Command> list = Collections.synchronizedList(currentCommands);
            List<Command> malistCopie = new ArrayList<Command>();
            malistCopie.addAll(list);

            synchronized (malistCopie) {
                ListIterator<Command> iterator = malistCopie.listIterator();
                while (iterator.hasNext()) {
                    Command tmp = iterator.next();
                    if (tmp instanceof MacroCommand) {
                        List<Command> subCommands = ((MacroCommand) tmp).getSubCommands();
                        for (Command commandTmp : subCommands) {
                            if (commandTmp instanceof ICallModuleCommand && commandTmp.isRunning()) {
                                ((ICallModuleCommand) commandTmp).beforeBodyIsReady(currentBody);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

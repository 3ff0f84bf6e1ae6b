/*
 * Builds a composite command for a view instruction out of two sub-commands. The constructor adds
 * the command that performs the view operation, and initializeMacroCommand adds an
 * ElementsSelectorCommand. The operation command comes from the instruction's custom class when
 * one resolves. Otherwise it comes from the core UI resolver.
 */
package com.zenravel.core.ui.instruction;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.factory.CommandFactory;
import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.object.action.instruction.view.ViewInstructionVo;
import com.zenravel.core.ui.instruction.view.ElementsSelectorCommand;
import com.zenravel.plugin.proxy.MacroCommand;
import com.zenravel.plugin.proxy.SimpleCommand;

public class ViewActionCommand extends MacroCommand {

    public ViewActionCommand(IMobyContext context, IInstruction action) {
        super();
        SimpleCommand command = null;
        // CommandFactory may return null for an unknown class, so the null check below covers both
        // a missing and an unresolved custom class.
        if (action != null && action.getCustomClass() != null) {
            command = CommandFactory.getCommand(null, action.getCustomClass());
        }

        if (command == null) {
            // Fall back to the core UI command matching the view operation type
            String operationType = ((ViewInstructionVo)action).getOperation().getViewOperationType().replace("view_", "");
            command = (SimpleCommand) context.getResolverCustomClass().getCustomObject("MBVCoreUi", "commands/" + operationType);
        }
        this.addSubCommands(command);
    }

    @Override
    public void initializeMacroCommand() {
        this.addSubCommands(new ElementsSelectorCommand());
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

}

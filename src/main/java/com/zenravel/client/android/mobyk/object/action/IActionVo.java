package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;

/** An action instruction: its "type" string and the service it runs on. */
public interface IActionVo extends IInstruction {
    String getInstruction();

    int getServiceType();
}

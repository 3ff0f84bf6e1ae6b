package com.zenravel.client.android.mobyk.object.action.instruction;

import org.json.JSONObject;

import java.util.List;

/** One instruction of a macro script: an action, a view instruction or a context instruction. */
public interface IInstruction {
    boolean isFinalInstruction();

    InstructionTypeEnum getInstructionType();

    List<Integer> getWaitingMobytFieldsId();

    JSONObject getLocales();

    String getInstructionLabel();

    String getCustomClass();
}

/*
 * Models a macro: uid, label, an optional condition, a main instruction list and an onFailed
 * instruction list, read from JSON whether or not it is wrapped under "macro". Static helpers turn
 * a JSON array into macros and gather the field ids that conditions and instructions report they
 * wait on. Any JSON error is rethrown as MobyKException.
 */
package com.zenravel.client.android.mobyk.object.action.event;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.services.action.ActionFactory;
import com.zenravel.plugin.condition.model.ConditionVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MacroScriptVo {

    protected String uid;

    protected String label;

    protected ConditionVo condition;

    List<IInstruction> instructions;

    List<IInstruction> onFailed;

    public MacroScriptVo(JSONObject json) throws MobyKException {
        try {
            JSONObject jsonMacro = json;

            // Accepts both {"macro":{...}} and the bare macro object.
            if (jsonMacro.has("macro")) {
                jsonMacro = jsonMacro.getJSONObject("macro");
            }

            // label and uid are required; a missing one throws and is wrapped below.
            this.label = jsonMacro.getString("label");
            this.uid = jsonMacro.getString("uid");

            // isNull is true for a missing key as well as JSON null, so condition, instructions
            // and onFailed may stay null and getters can return null.
            if (!jsonMacro.isNull("condition")) {
                this.condition = new ConditionVo(jsonMacro.getJSONObject("condition"));
            }

            if (!jsonMacro.isNull("instructions")) {
                // ActionFactory turns each array element into an IInstruction.
                this.instructions = ActionFactory
                        .generateInstructions(jsonMacro.getJSONArray("instructions"));
            }

            if (!jsonMacro.isNull("onFailed")) {
                this.onFailed = ActionFactory
                        .generateInstructions(jsonMacro.getJSONArray("onFailed"));
            }

        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }

    }

    public MacroScriptVo(String uid, String label, List<IInstruction> instructions,
                         ConditionVo condition, List<IInstruction> onFailed) {
        this.condition = condition;
        this.instructions = instructions;
        this.label = label;
        this.onFailed = onFailed;
        this.uid = uid;
    }

    public ConditionVo getCondition() {
        return this.condition;
    }

    public List<IInstruction> getInstructions() {
        return this.instructions;
    }

    public String getLabel() {
        return this.label;
    }

    public List<IInstruction> getOnFailed() {
        return this.onFailed;
    }

    public String getUid() {
        return this.uid;
    }


    /**
     * Builds one macro per array element in order; an empty array gives an empty list, and the
     * first bad element throws without returning a partial list.
     */
    public static List<MacroScriptVo> generateTriggetEventList(JSONArray jsonArray)
            throws MobyKException {
        List<MacroScriptVo> res = new ArrayList<MacroScriptVo>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                res.add(new MacroScriptVo(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
        return res;
    }

    /**
     * Joins the ids of all macros under every key, keeping duplicates; a null list under a key
     * throws NullPointerException. For example a condition waiting on 3 plus an instruction
     * waiting on 3 and 5 gives [3, 3, 5].
     */
    public static List<Integer> getWaitingMobytFieldsIdFromEventList(
            Map<String, List<MacroScriptVo>> eventTriggerMap) {

        List<Integer> res = new ArrayList<>();
        for (String key : eventTriggerMap.keySet()) {
            List<MacroScriptVo> macroList = eventTriggerMap.get(key);
            for (MacroScriptVo macro : macroList) {
                res.addAll(macro.getWaitingMobytFieldsId());
            }
        }
        return res;
    }

    /**
     * Collects in a fixed order: condition ids first, then the main instructions, then onFailed,
     * skipping any part that is null.
     */
    private List<Integer> getWaitingMobytFieldsId() {

        List<Integer> res = new ArrayList<>();
        if (this.getCondition() != null) {
            res.addAll(this.getCondition().getWaitingMobytFieldsId());
        }

        if (this.getInstructions() != null) {
            for (IInstruction instruction : this.getInstructions()) {
                res.addAll(instruction.getWaitingMobytFieldsId());
            }
        }

        if (this.getOnFailed() != null) {
            for (IInstruction instruction : this.getOnFailed()) {
                res.addAll(instruction.getWaitingMobytFieldsId());
            }
        }

        return res;
    }
}

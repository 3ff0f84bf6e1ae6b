/*
 * Holds one view instruction parsed from JSON: the constructor reads every field once, handing the
 * "selector" and "execute" objects to ActionFactory, and the getters then expose them to whatever
 * runs instructions through the IInstruction interface. The instruction type is always VIEW and it
 * never waits on any field ids.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.object.action.instruction.InstructionTypeEnum;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.ISelector;
import com.zenravel.client.android.mobyk.services.action.ActionFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewInstructionVo implements IInstruction
{
    ISelector selector;
    IViewOperation operation;
    boolean exit;
    protected JSONObject locales;
    protected String customClass;
    private String label;
    private String uid;

    /**
     * Throws JSONException when "uid" or "label" is missing; the other keys are optional and leave
     * their field null or false.
     */
    public ViewInstructionVo(JSONObject json) throws JSONException
    {
        this.uid = json.getString("uid");
        if (json.has("customClass"))
        {
            this.customClass = json.getString("customClass");
        }

        this.label = json.getString("label");
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // leaves selector null.
        if(!json.isNull("selector"))
        {
            this.selector = ActionFactory.generateSelector(json.getJSONObject("selector"));
        }
        if(!json.isNull("execute"))
        {
            this.operation = ActionFactory.generateViewOperation(json.getJSONObject("execute"));
        }
        // exit keeps its default false unless given, so the instruction is not final by default.
        if(!json.isNull("exit"))
        {
            this.exit = json.getBoolean("exit");
        }
        if (json.has("locales"))
        {
            this.locales = json.getJSONObject("locales");
        }
    }

    @Override
    public boolean isFinalInstruction()
    {
        return this.exit ;
    }

    @Override
    public InstructionTypeEnum getInstructionType()
    {
        return InstructionTypeEnum.VIEW;
    }

    @Override
    public List<Integer> getWaitingMobytFieldsId()
    {
        // A fresh empty list on each call, so a caller that mutates it affects nothing shared.
        return new ArrayList<>();
    }

    @Override
    public JSONObject getLocales()
    {
        return this.locales;
    }

    public String getLabel()
    {
        return label;
    }

    public ISelector getSelector()
    {
        return selector;
    }

    public String getUid()
    {
        return uid;
    }

    public IViewOperation getOperation()
    {
        return operation;
    }

    @Override
    public String getInstructionLabel()
    {
        return this.label;
    }

    @Override
    public String getCustomClass()
    {
        return this.customClass;
    }
}

/*
 * Describes a context instruction parsed from JSON. It names a variable path and an operation,
 * built by ActionFactory, whose result is meant for that variable. It also carries a label,
 * optional locales, an exit flag that marks the instruction as final, and optional event triggers.
 * As an ISubscriber it is identified by its uid, and its triggers map each event key to the macro
 * scripts built by MacroScriptVo. Any JSON parsing error in the main constructor surfaces as
 * MobyKException.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.ISubscriber;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.object.action.instruction.InstructionTypeEnum;
import com.zenravel.client.android.mobyk.services.action.ActionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextInstructionVo implements IInstruction, ISubscriber{
	protected String uid;
	
	IContextOperation operation;
	protected String variablePath;
	protected String customClass;
	protected String label;
	protected JSONObject locales;
	
	private boolean exit;
	private Map<String, List<MacroScriptVo>> triggers;
	
	/**
	 * "uid", "label", "variable" and "execute" are required. "customClass", "exit", "locales" and
	 * "triggers" are optional.
	 */
	public ContextInstructionVo(JSONObject json) throws MobyKException{
		try {
			this.uid = json.getString("uid");
			if(json.has("customClass"))
				this.customClass=json.getString("customClass");
			
			// exit stays false when the key is absent or JSON null.
			if(!json.isNull("exit"))
				this.exit = json.getBoolean("exit");
			
			this.label = json.getString("label");
			this.variablePath = json.getString("variable");
			this.operation = ActionFactory.generateContextOperation(json.getJSONObject("execute"));
			
			if(json.has("locales"))
				this.locales = json.getJSONObject("locales");
			
			// triggers stays null when the key is absent. Each key except the NONE event value
			// maps to its parsed script list, and a later duplicate key would overwrite an earlier
			// one.
			if(json.has("triggers")){
				triggers = new HashMap<String, List<MacroScriptVo>>();
				JSONObject myTriggers = json.getJSONObject("triggers");
				Iterator<String> keys = myTriggers.keys();
				
				while(keys.hasNext()){
					String key = keys.next();
					if(!key.equals(EventTypeEnum.NONE.getValue())){
						List<MacroScriptVo> trigger = MacroScriptVo.generateTriggetEventList(myTriggers.getJSONArray(key));
						triggers.put(key, trigger);
					}
				}
			}
		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e);
		}
		
	}

	/**
	 * Builds an instruction without JSON, leaving label, locales, customClass and triggers null
	 * and exit false.
	 */
	public ContextInstructionVo(ContextOperationVo operation, String variableKey, String uid){
		this.uid=uid;
		this.operation = operation;
		this.variablePath = variableKey;
	}

	public String getUid() {
		return this.uid;
	}

	public IContextOperation getOperation() {
		return operation;
	}

	@Override
	public boolean isFinalInstruction() {
		return this.exit;
	}

	@Override
	public InstructionTypeEnum getInstructionType() {
		return InstructionTypeEnum.CONTEXT;
	}

	/**
	 * Returns a new empty list on each call, so context instructions never wait on fields.
	 */
	@Override
	public List<Integer> getWaitingMobytFieldsId() {
		return new ArrayList<Integer>();
	}

	@Override
	public JSONObject getLocales() {
		return this.locales;
	}

	@Override
	public String getInstructionLabel() {
		return this.label;
	}

	public String getVariablePath() {
		return this.variablePath;
	}

	public Map<String, List<MacroScriptVo>> getTriggers() {
		return this.triggers;
	}

	/**
	 * The subscriber id is the instruction uid.
	 */
	@Override
	public String getSubscriberId() {
		return getUid();
	}

	@Override
	public String getCustomClass() {
		return this.customClass;
	}
	
}

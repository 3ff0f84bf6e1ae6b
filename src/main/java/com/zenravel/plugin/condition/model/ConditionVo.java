/*
 * Builds one condition from JSON: a required logic pattern, an optional label and custom class,
 * and a list of ExpressionVo read from the keys expr_1, expr_2 and so on under "expressions". An
 * expression with no custom class of its own takes the condition's custom class.
 * getWaitingMobytFieldsId joins the field ids that each expression reports.
 */
package com.zenravel.plugin.condition.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionVo {
	protected List<ExpressionVo> expressions;
	protected String logicPattern;
    protected String customClass;
    private String label;


	/**
	 * Accepts either the condition object itself or a wrapper that holds it under "condition".
	 * getString throws JSONException when logicPattern is absent.
	 */
	public ConditionVo(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("condition"))
            jsonObject = jsonObject.getJSONObject("condition");

		this.logicPattern = jsonObject.getString("logicPattern");

        if(jsonObject.has("customClass"))
            this.customClass = jsonObject.getString("customClass");

        if(jsonObject.has("label"))
            this.label = jsonObject.getString("label");

		int index = 1;
		this.expressions = new ArrayList<>();
		
		if(!jsonObject.isNull("expressions")){
			// Reads from expr_1 upward and stops at the first index that is missing or null, so
			// with expr_1 and expr_3 present, expr_3 is never read.
			while(!jsonObject.getJSONObject("expressions").isNull("expr_"+index)){
				ExpressionVo expr = new ExpressionVo(jsonObject.getJSONObject("expressions").getJSONObject("expr_"+index));
				if(expr.getCustomClass() == null)
					expr.setCustomClass(this.customClass);
				this.expressions.add(expr);
				++index;
			}
		}
		
	}
	
	/**
	 * customClass and label stay null here, and the given list is stored as is.
	 */
	public ConditionVo(String logicPattern, List<ExpressionVo> expressions) {
		this.expressions = expressions;
		this.logicPattern = logicPattern;
	}

	public List<ExpressionVo> getExpressions() {
		return this.expressions;
	}
	
	public String getLogicPattern() {
		return this.logicPattern;
	}

	/**
	 * Appends each expression's ids in order, so duplicates across expressions are kept.
	 */
	public Collection<? extends Integer> getWaitingMobytFieldsId() {
		List<Integer> res = new ArrayList<>();
		for(ExpressionVo expr : this.expressions){
			res.addAll(expr.getWaitingMobytFieldsId());
		}
		return res;
	}

    public String getLabel() {
        return label;
    }
}

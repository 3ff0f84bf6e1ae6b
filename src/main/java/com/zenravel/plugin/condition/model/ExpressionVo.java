/*
 * Describes one comparison: an Operator, up to three operand strings and an optional custom class.
 * It is built either from JSON with the keys operator and operande_1 to operande_3, or from an
 * operator and a list. ExpressionParamVo resolves the operands as paths. getWaitingMobytFieldsId
 * collects the positive entity field ids of the dynamic operand paths, and ConditionVo gathers
 * them.
 */
package com.zenravel.plugin.condition.model;

import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.enums.Operator;
import com.zenravel.plugin.path.utils.PathHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionVo {

	private Operator operator;
	private String operande3;
	private String operande2;
	private String operande1;
	
	private String customClass;

    /**
     * Operands map by position. A list of two fills operande1 and operande2 and leaves operande3
     * null, and elements past the third are ignored.
     */
    public ExpressionVo(Operator ope, List<String> operandes) {
		this.operator = ope;
		if(operandes.size()>=3){
			this.operande3 = operandes.get(2);
		}
		if(operandes.size()>=2){
			this.operande2 = operandes.get(1);
		}
		if(operandes.size()>=1){
			this.operande1 = operandes.get(0);
		}
	}
	
	/**
	 * Also accepts a wrapper under "condition". operator is required, and operands that are
	 * missing or JSON null stay null.
	 */
	public ExpressionVo(JSONObject jsonObject) throws JSONException {
        if(jsonObject.has("condition"))
            jsonObject = jsonObject.getJSONObject("condition");

		this.operator = Operator.getOperator(jsonObject.getString("operator"));
		if(!jsonObject.isNull("operande_1")){
			this.operande1 = jsonObject.getString("operande_1");
		}
		if(!jsonObject.isNull("operande_2")){
			this.operande2 = jsonObject.getString("operande_2");
		}	
		if(!jsonObject.isNull("operande_3")){
			this.operande3 = jsonObject.getString("operande_3");
		}
        if(jsonObject.has("customClass"))
            this.customClass = jsonObject.getString("customClass");
	}

	public String getOperande1() {
		return this.operande1;
	}
	
	public String getOperande2() {
		return this.operande2;
	}
	
	public String getOperande3() {
		return this.operande3;
	}

	public Operator getOperator() {
		return this.operator;
	}

	/**
	 * An operand counts only when it is non-null, PathHelper classifies its path as DYNAMIC and
	 * the extracted id is above zero. An id of 0 or below is dropped, and the result keeps the
	 * operand order.
	 */
	public Collection<? extends Integer> getWaitingMobytFieldsId() {
		List<Integer> res = new ArrayList<>();
		
		if(getOperande1() != null && PathHelper.getContentSourceTypeByPath(getOperande1()) == ContentSource.DYNAMIC){
			int mobytFieldId = PathHelper.getEntityFieldIdWithPath(getOperande1());
			if(mobytFieldId>0)
				res.add(mobytFieldId);
		}
		if(getOperande2() != null && PathHelper.getContentSourceTypeByPath(getOperande2()) == ContentSource.DYNAMIC){
			int mobytFieldId = PathHelper.getEntityFieldIdWithPath(getOperande2());
			if(mobytFieldId>0)
				res.add(mobytFieldId);
		}
		if(getOperande3() != null && PathHelper.getContentSourceTypeByPath(getOperande3()) == ContentSource.DYNAMIC){
			int mobytFieldId = PathHelper.getEntityFieldIdWithPath(getOperande3());
			if(mobytFieldId>0)
				res.add(mobytFieldId);
		}
		
		return res;
	}


    public String getCustomClass() {
        return customClass;
    }

    /**
     * ConditionVo calls this to pass down its own custom class when the expression has none.
     */
    public void setCustomClass(String customClass) {
        this.customClass = customClass;
    }
}

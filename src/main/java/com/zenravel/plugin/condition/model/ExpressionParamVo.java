/*
 * Holds the resolved values of one ExpressionVo. setValuesWithContentAccessor runs each non-null
 * operand through a PathParser built on the accessor. getValues then returns those values in
 * operand order, converted by ObjectConverterUtils.castValue. Calling getValues first gives an
 * empty list.
 */
package com.zenravel.plugin.condition.model;

import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.List;

public class ExpressionParamVo {
	
	Object value1;
	Object value2;
	Object value3;
	
	ExpressionVo definition;
	
	
	
	public ExpressionParamVo(ExpressionVo expressionVo) {
		this.definition = expressionVo;
	}

	public ExpressionVo getDefinition() {
		return definition;
	}

	/**
	 * A null operand leaves its value field untouched, so a value from an earlier call remains.
	 */
	public void setValuesWithContentAccessor(IContentAccessor contentAccessor) {
		PathParser pathParser = new PathParser(contentAccessor);
		if(definition.getOperande1()!=null){
			this.value1 = pathParser.parse(definition.getOperande1());
		}
		if(definition.getOperande2()!=null){
			this.value2 = pathParser.parse(definition.getOperande2());
		}	
		if(definition.getOperande3()!=null){
			this.value3 = pathParser.parse(definition.getOperande3());
		}	
	}

	/**
	 * For example, value1 and value3 set with value2 null gives a one-element list, so an
	 * operation sees only the first value.
	 */
	public List<Object> getValues() {
		List<Object> values = new ArrayList<>(); 
		// Values are only added while the preceding ones are set, so positions stay consistent
		if(this.value1!=null){
			values.add(ObjectConverterUtils.castValue(this.value1));
			if(this.value2!=null){
				values.add(ObjectConverterUtils.castValue(this.value2));
				if(this.value3!=null){
					values.add(ObjectConverterUtils.castValue(this.value3));
				}
			}
		}
		return values;
	}
}

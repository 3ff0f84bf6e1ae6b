/*
 * Tests whether the first of exactly two values is less than or equal to the second. Dates compare
 * with Date.compareTo and numbers with NumberUtils.compareTo, and a wrong count or type gives
 * false.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.client.android.mobyk.utils.NumberUtils;
import com.zenravel.plugin.condition.OperationUtils;

import java.util.Date;
import java.util.List;

public class LessOrEqualThanOperation implements IConditionOperation {
	private static final String TAG = "LessOrEqualThanOperation";
	



	@Override
	public boolean isTrue(List<Object> values) {
		Class[] authorizedTypes = {Date.class, Number.class};
				
		if(OperationUtils.checkListSize(values, 2, 2, TAG) && OperationUtils.checkValueType(values, authorizedTypes, TAG)){
			// The branch follows the first value's class, and the second value is cast to the same
			// kind.
			if(Date.class.isAssignableFrom(values.get(0).getClass())){
				return ((Date)values.get(0)).compareTo(((Date)values.get(1))) <= 0; 
			}else if(Number.class.isAssignableFrom(values.get(0).getClass())){
				return NumberUtils.compareTo((Number)values.get(0), (Number)values.get(1)) <= 0;
			}
		}
		return false;
	}
}

/*
 * Tests whether a Date or number lies in an inclusive range by splitting three values into two
 * pairs and passing them to the greater-or-equal and less-or-equal operations.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.plugin.condition.OperationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BetweenOperation implements IConditionOperation {
	private static final String TAG = "BetweenOperation";
	

	

	@Override
	public boolean isTrue(List<Object> values) {
		Class[] authorizedTypes = {Date.class, Number.class};
		boolean res = true;
		// Expects [value, low, high] and must pass the OperationUtils size and type checks. For
		// example, [5, 1, 10] checks 5 >= 1 and 5 <= 10 and gives true.
		if(OperationUtils.checkListSize(values, 3, 3, TAG) && OperationUtils.checkValueType(values, authorizedTypes, TAG)){
			LessOrEqualThanOperation lessOrEqualOperation = new LessOrEqualThanOperation();
			GreatherOrEqualThanOperation greatherOrEqualOperation = new GreatherOrEqualThanOperation();
			List<Object> values1 = new ArrayList<Object>();
			values1.add(values.get(0));
			values1.add(values.get(1));
			List<Object> values2 = new ArrayList<Object>();
			values2.add(values.get(0));
			values2.add(values.get(2));
			// && skips the upper-bound check once the lower bound fails.
			res = greatherOrEqualOperation.isTrue(values1) && lessOrEqualOperation.isTrue(values2);
		}else{
			res = false;
		}
		return res;
	}
}

/*
 * True only for an empty value list, which getValues yields when the first value is null.
 */
package com.zenravel.plugin.condition.operation;

import java.util.List;

public class IsNullOperation implements IConditionOperation {

	
	@Override
	public boolean isTrue(List<Object> values) {
		return values.size() == 0;
	}
}

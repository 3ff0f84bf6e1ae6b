/*
 * Condition operation whose isTrue returns false without reading the values.
 */
package com.zenravel.plugin.condition.operation;

import java.util.List;

public class AroundOperation implements IConditionOperation {

	public AroundOperation() {
		
	}
	


	@Override
	public boolean isTrue(List<Object> values) {
		return false;
	}
}

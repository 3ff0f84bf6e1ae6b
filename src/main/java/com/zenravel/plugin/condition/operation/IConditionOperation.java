/*
 * Common contract for operations that turn a list of resolved values into a boolean.
 */
package com.zenravel.plugin.condition.operation;

import java.util.List;

public interface IConditionOperation {

	boolean isTrue(List<Object> values);
}

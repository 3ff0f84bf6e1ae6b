/*
 * Builds the operation object that decides whether one condition expression holds. A custom
 * implementation named by the expression is tried first. Its class name comes from
 * CustomProperties and it is built by reflection. Only when that gives nothing does the operator
 * enum select one of the built-in operations. Every call returns a new instance and keeps no
 * shared state.
 */
package com.zenravel.plugin.condition;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.enums.Operator;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.plugin.condition.model.ExpressionVo;
import com.zenravel.plugin.condition.operation.AroundOperation;
import com.zenravel.plugin.condition.operation.BetweenOperation;
import com.zenravel.plugin.condition.operation.ContainsOperation;
import com.zenravel.plugin.condition.operation.EmptyOperation;
import com.zenravel.plugin.condition.operation.EqualsOperation;
import com.zenravel.plugin.condition.operation.GreatherOrEqualThanOperation;
import com.zenravel.plugin.condition.operation.GreatherThanOperation;
import com.zenravel.plugin.condition.operation.IConditionOperation;
import com.zenravel.plugin.condition.operation.IsNullOperation;
import com.zenravel.plugin.condition.operation.LessOrEqualThanOperation;
import com.zenravel.plugin.condition.operation.LessThanOperation;
import com.zenravel.plugin.condition.operation.LikeOperation;
import com.zenravel.plugin.condition.operation.StartByOperation;

import java.lang.reflect.Constructor;

public class OperationFactory {

    private static final String TAG = "OperationFactory";

    /**
     * Takes the operator and the custom class name from the expression definition, so the
     * definition must not be null.
     */
    public static IConditionOperation makeOperation(ExpressionVo definition){
        return makeOperation(definition.getOperator(), definition.getCustomClass());
    }
    
    /**
     * Looks up a class name for customClass under CustomType.ACTION, then calls that class's
     * public no-argument constructor. Any failure is caught, logged and turned into a null result:
     * an unknown class, a missing constructor, a constructor that throws, or a class that does not
     * implement IConditionOperation.
     */
    public static IConditionOperation getCustomCondition(String customClass){
		IConditionOperation condition = null;
		Class<?> cl;
		try {
			String className = CustomProperties.getInstance().getVoClassName(CustomType.ACTION, customClass);
			// A missing or empty mapping means there is no custom operation, so null is returned
			// without logging.
			if (className != null && !className.equals("")) {
				cl = Class.forName(className);
				Constructor<?> cons = cl.getConstructor();
				condition = (IConditionOperation) cons.newInstance();
			}
		} catch (Exception e) {
			Log.e(TAG, "[getAction] failed to get ActionVo ",  e);
		}
    	
    	return condition;
    }

    /**
     * A custom class takes priority, even over a valid operator.
     */
    public static IConditionOperation makeOperation(Operator operator, String customClass){
        IConditionOperation operation = getCustomCondition(customClass);

        if(operation == null){
        	// If the operator is null, this switch throws NullPointerException.
        	switch (operator) {
    		case EQUALS:
    			operation = new EqualsOperation();
    			break;
    		case LESS_THAN:
    			operation = new LessThanOperation();
    			break;
    		case LESS_OR_EQUAL_THAN:
    			operation = new LessOrEqualThanOperation();
    			break;
    		case GREATHER_THAN:
    			operation = new GreatherThanOperation();
    			break;
    		case GREATHER_OR_EQUAL_THAN:
    			operation = new GreatherOrEqualThanOperation();
    			break;
    		case LIKE:
    			operation = new LikeOperation();
    			break;
    		case STARTBY :
    			operation = new StartByOperation();
    			break;
    		case BETWEEN:
    			operation = new BetweenOperation();
    			break;
    		case AROUND:
    			operation = new AroundOperation();
    			break;
    		case EMPTY :
    			operation = new EmptyOperation();
    			break;
    		case CONTAINS:
    			operation = new ContainsOperation();
    			break;
    		case IS_NULL:
    			operation = new IsNullOperation();
    			break;
    		// Operators with no case here leave the result null.
    		default:
    			break;
    		}
        }

        return operation;
    }

}

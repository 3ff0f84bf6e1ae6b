/*
 * Substring test on exactly two strings. It is true when the first contains the second, for
 * example "travel" and "ave". An empty second string always matches.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.plugin.condition.OperationUtils;

import java.util.List;

public class LikeOperation implements IConditionOperation
{
    private static final String TAG = "LikeOperation";
    
    
    @Override
    public boolean isTrue (List<Object> values)
    {
        Class[] authorizedTypes = {
            String.class
        };
        boolean res = false;
        
        if (OperationUtils.checkListSize(values, 2, 2, TAG) && OperationUtils.checkValueType(values, authorizedTypes, TAG))
        {
            String val1 = ((String)values.get(0));
            String val2 = ((String)values.get(1));
            return val1.contains(val2);
        }
        
        return res;
    }
}

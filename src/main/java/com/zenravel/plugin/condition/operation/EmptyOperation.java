/*
 * Tests whether the first value is empty: an empty string, a number whose int value is zero, or an
 * empty list.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.plugin.condition.OperationUtils;

import java.util.List;

public class EmptyOperation implements IConditionOperation {
    private static final String TAG = "EmptyOperation";
    

    @Override
    public boolean isTrue (List<Object> values) {
        // Starts true, so a value count outside 1 to 100, or a first value of another type, counts
        // as empty. Likewise 0.5 truncates to 0 and is empty.
        boolean result = true;
        if(OperationUtils.checkListSize(values, 1, 100, TAG)){
            if(String.class.isAssignableFrom(values.get(0).getClass()))
                result = ((String)values.get(0)).isEmpty();
            else if(Number.class.isAssignableFrom(values.get(0).getClass()))
                result = ((Number)values.get(0)).intValue() == 0;
            else if(List.class.isAssignableFrom(values.get(0).getClass()))
                result = ((List)values.get(0)).size() == 0;
        }
        return result;
    }
}

/*
 * Checks two values for equality, numerically through NumberUtils when they pass the number type
 * check and otherwise with equals.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.client.android.mobyk.utils.NumberUtils;
import com.zenravel.plugin.condition.OperationUtils;

import java.util.List;

public class EqualsOperation implements IConditionOperation
{
    private static final String TAG = "EqualsOperation";
    
    @Override
    public boolean isTrue (List<Object> values)
    {
        boolean result = false;
        Class[] numbersClass = { Number.class };
        // Any value count other than two gives false.
        if (values.size() == 2)
        {
            if (OperationUtils.checkValueType(values, numbersClass, TAG))
            {
                // Equal means NumberUtils.compareTo returns 0.
                result = NumberUtils.compareTo((Number)values.get(0), (Number)values.get(1)) == 0;
            }
            else
            {
                result = values.get(0).equals(values.get(1));
            }
        }
        return result;
    }
}

/*
 * Tests whether the first of two values starts with the second, accepting strings or numbers.
 * Numbers are turned into the text of their int value first.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.plugin.condition.OperationUtils;

import java.util.List;

public class StartByOperation implements IConditionOperation
{
    private static final String TAG = "StartByOperation";
    

    @Override
    public boolean isTrue (List<Object> values)
    {
        boolean res = false;
        Class[] authorizedTypes = { String.class, Number.class};

        if (OperationUtils.checkListSize(values, 2, 2, TAG) && OperationUtils.checkValueType(values, authorizedTypes, TAG))
        {
            String val1 = null;
            String val2 = null;

            // The int conversion truncates. 12.7 becomes "12", so [12.7, "12"] gives true, and
            // [1234, 12] is true as "1234" starts with "12".
            if(values.get(0) instanceof Number)
                val1= String.valueOf(((Number)values.get(0)).intValue());
            else
                val1 = ((String)values.get(0));

            if(values.get(1) instanceof Number)
                val2 = String.valueOf(((Number)values.get(1)).intValue());
            else
                val2 = ((String)values.get(1));

            res = val1.startsWith(val2);
        }

        return res;
    }
}

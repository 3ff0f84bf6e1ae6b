/*
 * Tests whether the first of exactly two values is strictly less than the second. Dates compare
 * with Date.compareTo and numbers with NumberUtils.compareTo.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.client.android.mobyk.utils.NumberUtils;
import com.zenravel.plugin.condition.OperationUtils;

import java.util.Date;
import java.util.List;

public class LessThanOperation implements IConditionOperation
{
    private static final String TAG = "LessThanOperation";
    
    
    @Override
    public boolean isTrue (List<Object> values)
    {
        Class[] authorizedTypes = {
                                   Date.class,
                                   Number.class
        };
        // Both checks must pass. Any other count, or a type outside Date and Number, returns false
        // without comparing.
        if (OperationUtils.checkListSize(values, 2, 2, TAG)
            && OperationUtils.checkValueType(values, authorizedTypes, TAG))
        {
            // Equal values compare as 0 and give false here, for example 3 and 3, unlike the
            // or-equal operation.
            if (Date.class.isAssignableFrom(values.get(0).getClass()))
            {
                return ((Date)values.get(0)).compareTo(((Date)values.get(1))) < 0;
            }
            else if (Number.class.isAssignableFrom(values.get(0).getClass()))
            {
                return NumberUtils.compareTo((Number)values.get(0), (Number)values.get(1)) < 0;
            }
        }
        return false;
    }
}

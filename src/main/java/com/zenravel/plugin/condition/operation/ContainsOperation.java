/*
 * Reports whether the first value, a map or a collection, holds the second value, comparing with
 * ObjectConverterUtils.objectsIsEquals. For a map only the keys are searched.
 */
package com.zenravel.plugin.condition.operation;

import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.plugin.condition.OperationUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ContainsOperation implements IConditionOperation {
	private static final String TAG = "ContainsOperation";

	@Override
	public boolean isTrue(List<Object> values) {
		// Two or three values are accepted and a third is ignored. A first value that is neither a
		// map nor a collection falls through to false.
		if(OperationUtils.checkListSize(values, 2, 3, TAG)){
			if(Map.class.isAssignableFrom(values.get(0).getClass())){
				Map<String, Object> map = (Map)values.get(0);
				Object compare = values.get(1);
				for(String key : map.keySet()){
					if(ObjectConverterUtils.objectsIsEquals(key , compare))
						return true;
				}
			}else if(Collection.class.isAssignableFrom(values.get(0).getClass())){
				Collection<String> objects = (Collection)values.get(0);
				Object compare = values.get(1);
				for(String key : objects){
					if(ObjectConverterUtils.objectsIsEquals(key, compare))
						return true;
				}
			}
		}
		return false;
	}
}

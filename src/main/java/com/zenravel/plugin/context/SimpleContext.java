/*
 * Keeps variable values in memory for a single scope, keyed by variable key. Reads, writes and
 * removals act only on definitions whose scope equals the one given at construction. A put first
 * validates the value against the definition and returns that result whatever the scope. clone
 * gives a copy with its own map.
 */
package com.zenravel.plugin.context;

import android.util.Log;

import com.zenravel.plugin.context.model.ScopeTypeEnum;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.context.utils.ContextHelper;

import java.util.HashMap;
import java.util.Map;

public class SimpleContext implements IContextContainer, Cloneable {
    private final static String TAG = "SimpleContext";
    /**
     * Keyed by VariableDefinitionVo.getKey(). Entries outside this container's scope are never
     * added by putValueInVariable.
     */
    protected Map<String, Object> variables = new HashMap<>();
    protected ScopeTypeEnum scopeType;

    public SimpleContext( ScopeTypeEnum scopeType )
    {
        this.scopeType = scopeType;
    }

    public Object getValueInVariable(VariableDefinitionVo variable)
    {
        if(variable != null && variable.getScopeType() == scopeType)
        {
            return variables.get(variable.getKey());
        }
        return null;
    }

    public boolean putValueInVariable(Object value, VariableDefinitionVo variable)
    {
        // For example, an APPLICATION context given a MODULE variable with a valid value returns
        // true yet stores nothing.
        if (ContextHelper.verifyDefinition(variable.getDefinition(), value)) {
            if(variable.getScopeType() == scopeType) {
                variables.put(variable.getKey(), value);
            }
            return true;
        }
        return false;
    }

    public void clearValueInVariable(VariableDefinitionVo variable)
    {
        if(variable.getScopeType() == scopeType)
        {
            variables.remove(variable.getKey());
        }
    }

    public void clearAll()
    {
        variables.clear();
    }

    @Override
    public Object clone() {
        SimpleContext simpleContext =  null;
        try {
            simpleContext = (SimpleContext) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; if it did, null would be
            // returned.
            Log.e(TAG, "[clone] Failed to clone", e);
        }
        if (simpleContext != null) {
            // super.clone copies only the map reference, so a new HashMap keeps later puts on the
            // copy and the original apart. The values themselves are shared, not copied.
            simpleContext.variables = new HashMap<String, Object>(this.variables);
        }
        return simpleContext;
    }
}

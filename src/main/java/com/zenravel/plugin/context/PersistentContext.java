/*
 * Backs persistent-scope variables with storage reached through ContextHelper and an Android
 * Context. The Context is held weakly; once it is collected, getContext returns null and that null
 * is passed on to ContextHelper. Reads and removals act only on PERSISTENT variables.
 */
package com.zenravel.plugin.context;

import android.content.Context;

import com.zenravel.plugin.context.model.ScopeTypeEnum;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.context.utils.ContextHelper;

import java.lang.ref.WeakReference;

public class PersistentContext implements IContextContainer
{
    /**
     * A weak reference does not keep the Context from being garbage-collected.
     */
    private WeakReference<Context> contextRef;

    public PersistentContext(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    @Override
    public Object getValueInVariable(VariableDefinitionVo variable)
    {
        // A null variable or a non-persistent scope gives null without touching storage.
        if(variable != null && variable.getScopeType() == ScopeTypeEnum.PERSISTENT)
        {
            return ContextHelper.loadPersistentVariable(getContext(), variable);
        }
        return null;
    }

    @Override
    public boolean putValueInVariable(Object value, VariableDefinitionVo variable)
    {
        // Validation runs before the scope check, so a valid value for a non-persistent variable
        // returns true without being saved. A null variable throws here, unlike in
        // getValueInVariable.
        if (ContextHelper.verifyDefinition(variable.getDefinition(), value)) {
            if(variable.getScopeType() == ScopeTypeEnum.PERSISTENT) {
                ContextHelper.savePersistentVariable(getContext(), variable, value);
            }
            return true;
        }
        return false;
    }

    @Override
    public void clearValueInVariable(VariableDefinitionVo variable)
    {
        if(variable.getScopeType() == ScopeTypeEnum.PERSISTENT)
        {
            ContextHelper.removePersistentVariable(getContext(), variable);
        }
    }

    @Override
    public void clearAll() {

    }
}

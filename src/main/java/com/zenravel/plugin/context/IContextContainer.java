/*
 * Contract for stores of variable values, addressed through their definitions. put returns a
 * success flag.
 */
package com.zenravel.plugin.context;

import com.zenravel.plugin.context.model.VariableDefinitionVo;

public interface IContextContainer {
    Object getValueInVariable(VariableDefinitionVo variable);
    boolean putValueInVariable(Object value, VariableDefinitionVo variable);
    void clearValueInVariable(VariableDefinitionVo variable);
    void clearAll();
}

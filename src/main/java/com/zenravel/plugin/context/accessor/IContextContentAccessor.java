/*
 * Accessor over context variables, reached either through a VariableDefinitionVo found by path or
 * name, or directly by name or path.
 */
package com.zenravel.plugin.context.accessor;

import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.model.VariableDefinitionVo;

/**
 * Context variables: lookup of definitions, read, write and clear of values.
 */
public interface IContextContentAccessor extends IAbstractContentAccessor {
    VariableDefinitionVo getVariableDefinitionByPath(String path);
    VariableDefinitionVo getVariableDefinitionByName(String variableName);
    Object getValueInVariable(VariableDefinitionVo variable);
    boolean putValueInVariable(Object value, VariableDefinitionVo varDef);
    void clearValueInVariable(VariableDefinitionVo varDef);
    /**
     * Only this put takes a String value; the by-path and by-definition forms take any Object.
     */
    boolean putValueByName(String value, String variableName);
    boolean putValueByPath(Object value, String path);
    boolean putItem(Object value, VariableDefinitionVo varDef);
    /**
     * Unlike clearValueInVariable, clearItem takes a value along with the definition.
     */
    void clearItem(Object value, VariableDefinitionVo varDef);
    void setScriptContainer(IContextContainer scriptContext);
}

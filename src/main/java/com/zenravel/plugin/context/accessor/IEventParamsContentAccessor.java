/*
 * Read view of the handled event: named params, current and previous body modules, and the current
 * element.
 */
package com.zenravel.plugin.context.accessor;

/**
 * Parameters of the event being handled.
 */
public interface IEventParamsContentAccessor extends IAbstractContentAccessor {
    Object getParam(String paramName);
    IModuleContentAccessor getCurrentBody();
    IModuleContentAccessor getPreviousBody();
    Object getCurrentElement();
}

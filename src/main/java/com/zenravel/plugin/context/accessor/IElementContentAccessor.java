/*
 * Read-only view of one drawn element; isVisible returns a Boolean wrapper, so it can be null.
 */
package com.zenravel.plugin.context.accessor;

import java.util.List;

/**
 * One drawn element of a module.
 */
public interface IElementContentAccessor extends IAbstractContentAccessor {
    Object getValue();
    String getLabel();
    String getUid();
    String getType();
    IRectContentAccessor getRect();
    List<String> getTags();
    Boolean isVisible();
}

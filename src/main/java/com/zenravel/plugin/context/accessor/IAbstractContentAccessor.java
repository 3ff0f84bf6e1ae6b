package com.zenravel.plugin.context.accessor;

/**
 * Common root of the content accessors: the wrapped data.
 */
public interface IAbstractContentAccessor {

    Object getData();
}

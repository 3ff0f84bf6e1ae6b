package com.zenravel.plugin.context.accessor;

/**
 * Static (localised) strings by key.
 */
public interface IStaticContentAccessor extends IAbstractContentAccessor {
    String getStaticDataByKey(String key);
}

package com.zenravel.plugin.context.accessor;

/**
 * The signed-in user, read as an entity.
 */
public interface IUserContentAccessor extends IEntityContentAccessor {
}

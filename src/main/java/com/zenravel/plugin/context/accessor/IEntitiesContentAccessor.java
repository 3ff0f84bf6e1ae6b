/*
 * Exposes a set of entities: first, last and selected as entity accessors, the whole set as a map
 * of MobytVo by string key, and its size.
 */
package com.zenravel.plugin.context.accessor;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.Map;

public interface IEntitiesContentAccessor extends IAbstractContentAccessor {

    public IEntityContentAccessor getFirst();

    public IEntityContentAccessor getLast();

    public Map<String, MobytVo> getAll();

    public int getSize();

    public IEntityContentAccessor getSelected();

}

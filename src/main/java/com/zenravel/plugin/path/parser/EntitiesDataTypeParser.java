/*
 * Resolves keys on an IEntitiesContentAccessor by exact string match. It returns the selected,
 * first or last entity, the size, or the accessor itself, so later path steps can continue on the
 * collection.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IEntitiesContentAccessor;

public class EntitiesDataTypeParser implements IDataTypeParser {

    /*
     * {$size} : size of the entities
     * {entities} / {entities[]} : the entities themselves
     * {entities[@selected/@first/@last]} : selected, first or last entity
     * */
    @Override
    public Object getData(Object data, String subpath) {
        if(data instanceof IEntitiesContentAccessor) {
            IEntitiesContentAccessor entities = (IEntitiesContentAccessor) data;
            // Because matching is exact, index forms such as "entities[0]" and any other key leave
            // the switch and give null.
            switch (subpath) {

                case "entities[@selected]" :
                    return entities.getSelected();

                case "entities[@first]" :
                    return entities.getFirst();

                case "entities[@last]" :
                    return entities.getLast();

                case "$size" :
                    return entities.getSize();

                case "entities[]" :
                case "entities" :
                    return entities;
            }
        }
        return null;
    }
}

/*
 * Reads one property of a single element from an IElementContentAccessor. Substring tests on the
 * subpath run in a fixed order and the first match wins: "content" or "$value" give the value,
 * followed by label, uid, type, rect, tags and visibility. A subpath that matches none of these,
 * or data of another type, gives null.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IElementContentAccessor;

public class ElementDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {
        if (data instanceof IElementContentAccessor) {
            IElementContentAccessor element = (IElementContentAccessor) data;
            if (subpath.contains("content") || subpath.contains("$value"))
                return element.getValue();
            else if (subpath.contains("$label"))
                return element.getLabel();
            else if (subpath.contains("$uid"))
                return element.getUid();
            else if (subpath.contains("$type"))
                return element.getType();
            else if (subpath.contains("rect"))
                return element.getRect();
            else if (subpath.contains("tags"))
                return element.getTags();
            else if (subpath.contains("$visible"))
                return element.isVisible();
        }
        return null;
    }

}

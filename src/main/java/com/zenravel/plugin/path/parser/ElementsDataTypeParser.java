/*
 * Resolves module-level keys on an IModuleContentAccessor. The exact keys "tags" and "$uid" read
 * the module's own tags and uid. A subpath containing "element[" looks up a child element by id,
 * and anything else gives null.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IModuleContentAccessor;

public class ElementsDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {

        if (data instanceof IModuleContentAccessor) {
            IModuleContentAccessor module = (IModuleContentAccessor) data;
            if (subpath.equals("tags")) {
                // body.tags -> get body tags
                return module.getTags();
            } else if (subpath.equals("$uid")) {
                return module.getUid();
            } else if (subpath.contains("element[")) {
                // Example: "element[#header]" loses "element[" and every "]", leaving "#header",
                // and getElement then receives "header". An id without the leading '#' returns
                // null.
                String elementPath = subpath.replace("element[", "");
                elementPath = elementPath.replace("]", "");
                if (elementPath.charAt(0) == '#') {
                    return module.getElement(elementPath.substring(1));
                }
            }
        }

        return null;
    }
}

/*
 * Maps a fixed set of exact view subpaths to the matching parts of an IModulesContentAccessor:
 * body, selected cell, no-result part, header, footer and custom bar.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IModulesContentAccessor;

public class ViewDataTypeParser implements IDataTypeParser {
    @Override
    public Object getData(Object data, String subPath) {
        if (data instanceof IModulesContentAccessor) {
            IModulesContentAccessor accessor = (IModulesContentAccessor)data;

            // Matching uses exact equality, so extra whitespace, different casing or extra
            // brackets fall through to null, as does data that is not an IModulesContentAccessor.
            if (subPath.equals("view[@body][@selected]"))
                return accessor.getCellSelected();
            else if (subPath.equals("view[@body]"))
                return accessor.getBody();
            else if (subPath.equals("view[@header]"))
                return accessor.getHeader();
            else if (subPath.equals("view[@footer]"))
                return accessor.getFooter();
            else if (subPath.equals("view[@custombar]"))
                return accessor.getCustomBar();
            else if (subPath.equals("view[@body][@noresult]"))
                return accessor.getNoResult();
        }
        return null;
    }
}

/*
 * Reads a geometry value from an IRectContentAccessor using substring tests in a fixed order,
 * where the first match wins. A subpath containing "x" returns x, followed by "y", "width",
 * "height" and the "$"-prefixed edges. No match, or data of another type, gives null.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IRectContentAccessor;

public class RectDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {
        if (data instanceof IRectContentAccessor) {
            IRectContentAccessor rect = (IRectContentAccessor) data;
            // "width" contains neither "x" nor "y", so it reaches the width test.
            if (subpath.contains("x"))
                return rect.getX();
            else if (subpath.contains("y"))
                return rect.getY();
            else if (subpath.contains("width"))
                return rect.getWidth();
            else if (subpath.contains("height"))
                return rect.getHeight();
            else if (subpath.contains("$bottom"))
                return rect.getBottom();
            else if (subpath.contains("$top"))
                return rect.getTop();
            else if (subpath.contains("$left"))
                return rect.getLeft();
            else if (subpath.contains("$right"))
                return rect.getRight();
        }

        return null;
    }

}

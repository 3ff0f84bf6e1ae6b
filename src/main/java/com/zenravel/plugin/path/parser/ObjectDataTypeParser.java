/*
 * Fallback parser for data types nobody else handles; it always returns null.
 */
package com.zenravel.plugin.path.parser;

public class ObjectDataTypeParser implements IDataTypeParser {
    @Override
    public Object getData(Object data, String subpath) {
        return null;
    }
}

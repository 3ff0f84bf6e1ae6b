package com.zenravel.plugin.path.parser;

/**
 * Reads the value at a sub path of one kind of data.
 */
public interface IDataTypeParser {

    Object getData(Object data, String subpath);
}

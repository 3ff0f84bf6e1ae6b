package com.zenravel.parser.builder;

import com.zenravel.parser.model.Parser;

import java.util.ArrayList;

/**
 * Field-specific parsing: adds the values of one field of an item to the list.
 */
public interface ICustomParser {

    void executeCustom(Parser parser, Object item, ArrayList<String> items, Integer fid);
}

package com.zenravel.parser.builder;

import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

import java.util.List;

/**
 * Maps a parsed response to mobyts following a family mapping.
 */
public interface IMobytBuilder {

    List<?> parseMobyt(Parser parser, String entity, MappingFamily mFamily, String feedId, int start, int max) throws ParserException;

    Object getValue(String entity, Parser parser) throws ParserException;
}

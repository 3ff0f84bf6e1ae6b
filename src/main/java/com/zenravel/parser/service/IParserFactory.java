package com.zenravel.parser.service;

import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

/**
 * Builds a parser over an XML or JSON response text.
 */
public interface IParserFactory {

    Parser createXmlParser(String xml) throws ParserException;

    Parser createJsonParser(String json) throws ParserException;
}

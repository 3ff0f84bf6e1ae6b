package com.zenravel.parser.model;

import com.zenravel.parser.exception.ParserException;

import java.util.List;

/**
 * Reads elements and attributes of a parsed response (XML or JSON) by path.
 */
public interface Parser {

    /** Elements found at the path from the document root. */
    List<?> getElements(String entity) throws ParserException;

    /** Elements found at the path relative to the parent. */
    List<?> getElements(String element, Object parent) throws ParserException;

    /** Attributes found at the path relative to the parent. */
    List<?> getAttributes(String entity, Object parent) throws ParserException;
}

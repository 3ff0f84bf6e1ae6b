package com.zenravel.parser.exception;

/**
 * A response could not be parsed or mapped.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }
}

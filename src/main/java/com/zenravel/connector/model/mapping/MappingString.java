package com.zenravel.connector.model.mapping;

/**
 * Path of the single value a collect action reads from the answer.
 */
public class MappingString {

    private String out;

    public String getOut() {
        return out;
    }

    public void setOut(String out) {
        this.out = out;
    }
}

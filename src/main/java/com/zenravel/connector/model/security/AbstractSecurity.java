package com.zenravel.connector.model.security;

/**
 * Base of the securities that carry their type name in a field.
 */
public abstract class AbstractSecurity {

    protected String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

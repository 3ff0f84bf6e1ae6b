package com.zenravel.connector.model;

/**
 * A named argument and its value.
 */
public class ArgumentValue {

    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ArgumentValue [name=" + name + ", value=" + value + "]";
    }
}

package com.zenravel.connector.parser.enumeration;

/**
 * Data types of a connector answer, as written (lower case) in the protocol setting.
 */
public enum ConnectorTypeEnum {
    XML("xml"),
    JSON("json");

    private final String value;

    ConnectorTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

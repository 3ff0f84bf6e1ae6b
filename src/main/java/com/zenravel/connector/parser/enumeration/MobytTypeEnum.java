package com.zenravel.connector.parser.enumeration;

/**
 * Kinds of mobyt a connector builds; the value goes in the mobyt's "@type". No reader of "@type"
 * is in the project, so the text "content" is this project's choice.
 */
public enum MobytTypeEnum {
    MOBYT_CONTENT("content");

    private final String value;

    MobytTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

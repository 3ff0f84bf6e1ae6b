/*
 * Maps request type strings to constants. getRequestType matches case-sensitively and returns NONE
 * for null or any unmatched input, such as "platform" in lower case.
 */
package com.zenravel.client.android.mobyk.object.action;

public enum RequestTypeEnum {

    NONE(""),
    PLATFORM("PLATFORM"),
    CONTEXT("CONTEXT"),
    CONNECTOR("CONNECTOR");

    private final String value;

    RequestTypeEnum(String pValue) {
        this.value = pValue;
    }

    public static RequestTypeEnum getRequestType(String pValue) {
        for (RequestTypeEnum rte : RequestTypeEnum.values()) {
            if (rte.getValue().equals(pValue)) {
                return rte;
            }
        }
        return NONE;
    }

    public String getValue() {
        return this.value;
    }

}

package com.zenravel.client.android.mobyk.enums;

/** Names of the arguments an executed action reports (map keys are the names). */
public enum ArgumentType {
    URL, PLATEFORM, COMMENT, SUBJECT, PHONE, MESSAGE, FORMAT, ADDRESS
}

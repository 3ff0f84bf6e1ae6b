package com.zenravel.client.android.mobyk.enums;

/** Source of a content path (PathHelper maps a path's first segment to one). */
public enum ContentSource {
    DYNAMIC, CONTEXT, USER, APPLICATION, STATIC, RESULT_ACTION, ELEMENT, UNKNOW
}

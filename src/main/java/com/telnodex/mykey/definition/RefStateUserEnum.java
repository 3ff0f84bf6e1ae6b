/*
 * Two states of a user: active or inactive.
 */
package com.telnodex.mykey.definition;

public enum RefStateUserEnum {
    ACTIVE,
    INACTIVE,
    ;
}

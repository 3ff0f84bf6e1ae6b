package com.telnodex.mykey.definition;

/**
 * Définition d'énumération de référence représentant l'état d'une email
 */
public enum RefStateEmailEnum {
    /**
     * Constant names are the status strings produced by Email.convertState.
     */
    Pending, Confirmed, Blocked
}

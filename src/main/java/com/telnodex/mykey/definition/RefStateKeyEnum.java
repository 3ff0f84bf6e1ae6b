package com.telnodex.mykey.definition;

/**
 * Définition d'énumération de référence représentant l'état d'une clé
 */
public enum RefStateKeyEnum {
    /**
     * Renaming a constant changes its name() string and any stored value.
     */
    DONE, ERROR, EXPIRED, WAITING
}

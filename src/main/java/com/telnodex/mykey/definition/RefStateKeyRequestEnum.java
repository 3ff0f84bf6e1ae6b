package com.telnodex.mykey.definition;

/**
 * Définition d'énumération de référence représentant l'état d'une demande de clé
 */
public enum RefStateKeyRequestEnum {
    /**
     * Renaming a constant changes its name() string and any stored value.
     */
    AVAILABLE, NOT_READY,  NOT_SUPPORTED
}

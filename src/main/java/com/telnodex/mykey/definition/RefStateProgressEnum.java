package com.telnodex.mykey.definition;

/**
 * Définition d'énumération de référence représentant l'état du déverrouillage
 */
public enum RefStateProgressEnum {
    /**
     * Renaming a constant changes its name() string and any stored value.
     */
    BLE, CONNEXION_IS_OPEN, DOOR_IS_OPEN, CONNEXION_TERMINANTE_WITHOUT_RESULT, FAILED, FAILED_TIMEOUT, START_SCANNING, STOP_SCANNING
}

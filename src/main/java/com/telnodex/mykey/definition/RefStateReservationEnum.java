package com.telnodex.mykey.definition;

/**
 * Définition d'énumération de référence représentant l'état d'une réservation
 */
public enum RefStateReservationEnum {
    /**
     * Renaming a constant changes its name() string and any stored value.
     */
    Booked,
    InHouse
}

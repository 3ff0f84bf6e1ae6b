package com.zenravel.ariane.kaba.model;

/** The steps of opening a door with the reader. */
public enum UnlockEnum {
    UNLOCK_PROGRESS,
    UNLOCK_OK,
    UNLOCK_FAILED
}

package com.assaabloy.mobilekeys.api;

/** A key held by the endpoint: its label and the card number it was issued with. */
public interface MobileKey {
    String getLabel();
    String getCardNumber();
}

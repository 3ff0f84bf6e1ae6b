package com.telnodex.commons.model.enums;

/**
 * Currencies by ISO 4217 code, with the symbol shown after a price.
 */
public enum CurrencyEnum {
    EUR("€"),
    USD("$"),
    GBP("£"),
    CHF("CHF"),
    JPY("¥");

    private final String mSymbol;

    CurrencyEnum(String symbol) {
        mSymbol = symbol;
    }

    public String getSymbol() {
        return mSymbol;
    }

    /**
     * @param name an ISO 4217 code, case ignored
     * @return the matching currency, or null when the code is not listed
     */
    public static CurrencyEnum findCurrencyByName(String name) {
        for (CurrencyEnum currency : values()) {
            if (currency.name().equalsIgnoreCase(name)) {
                return currency;
            }
        }
        return null;
    }
}

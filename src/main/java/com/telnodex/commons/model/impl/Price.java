/*
 * Gson-mapped money amount with its currency string. The amount is a boxed Float and stays null
 * when the JSON omits it.
 */
package com.telnodex.commons.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Price {

    @Expose
    @SerializedName("amount")
    private Float mAmount;

    @Expose
    @SerializedName("currency")
    private String mCurrency;

    public Float getAmount() {
        return mAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }
}

/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access.domain;

public class Metadata {
    private final String label;
    private final String cardNumber;

    public Metadata(String label, String cardNumber) {
        this.label = label;
        this.cardNumber = cardNumber;
    }

    public String getLabel() { return label; }

    public String getCardNumber() { return cardNumber; }
}

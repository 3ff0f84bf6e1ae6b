// Stand-in for com.elrevia.params.PropertyKeys (Elrevia/LEGIC Connect SDK, outside code, no
// registry serves it): names of registration properties; only the phone number is used here.
package com.elrevia.params;

public enum PropertyKeys {
    PHONE_NUMBER("phoneNumber");

    private final String name;

    PropertyKeys(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

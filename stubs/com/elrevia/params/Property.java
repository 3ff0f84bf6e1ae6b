// Stand-in for com.elrevia.params.Property (Elrevia/LEGIC Connect SDK, outside code, no registry
// serves it): one name/value property of a wallet registration.
package com.elrevia.params;

public class Property {

    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

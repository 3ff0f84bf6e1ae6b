package com.zenravel.connector.model;

/**
 * Where a parameter takes its value: the key of a request argument, or, when the source is
 * {@link #SOURCE_UNIVERSAL}, the key of a universal field (start, max, pageToken, lang; see
 * ConnectorFieldUniversel). Extra "LAT"/"LON" takes one half of a "lat,lon" value.
 * The setting JSON's value for the universal source is not visible in the code; "universal"
 * (compared ignoring case) is the chosen one.
 */
public class LinkValue {

    public static final String SOURCE_UNIVERSAL = "universal";

    private Object key;
    private String source;
    private String extra;

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    /** The key as text, null when there is no key. */
    public String getKeyString() {
        return key != null ? key.toString() : null;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isUniversal() {
        return SOURCE_UNIVERSAL.equalsIgnoreCase(source);
    }

    @Override
    public String toString() {
        return "LinkValue [key=" + key + ", source=" + source + ", extra=" + extra + "]";
    }
}

package com.zenravel.connector.model;

/**
 * A parameter of a connector call (header, query, form or url): its default value and an
 * optional link to the request argument or universal field that gives its value.
 */
public class Parameter {

    private String type;
    private String name;
    private Object defaultValue;
    private LinkValue link;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public LinkValue getLink() {
        return link;
    }

    public void setLink(LinkValue link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "Parameter [type=" + type + ", name=" + name + ", defaultValue=" + defaultValue + ", link=" + link + "]";
    }
}

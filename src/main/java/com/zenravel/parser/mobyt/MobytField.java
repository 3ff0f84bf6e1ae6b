package com.zenravel.parser.mobyt;

/**
 * One field of a parsed entity: field uid, field type code and value. getValue gives the value as
 * text (a String[] joined by commas), getObjectValue the typed value.
 */
public class MobytField {

    private Integer uid;
    private Integer type;
    private Object objectValue;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Object getObjectValue() {
        return objectValue;
    }

    public void setObjectValue(Object objectValue) {
        this.objectValue = objectValue;
    }

    public String getValue() {
        if (objectValue == null)
            return null;
        if (objectValue instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            for (Object o : (Object[]) objectValue) {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(o == null ? "" : o.toString());
            }
            return sb.toString();
        }
        return objectValue.toString();
    }
}

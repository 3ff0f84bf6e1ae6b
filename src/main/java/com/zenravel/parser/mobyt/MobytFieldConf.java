package com.zenravel.parser.mobyt;

import com.zenravel.connector.model.mapping.FieldType;

/**
 * Configuration of one field of a family: id, type and extras (the default value).
 */
public class MobytFieldConf {

    /** Extra settings of a field; value is its default value. */
    public static class Extras {
        private Object value;

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    private Integer id;
    private FieldType type;
    private Extras extras;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }
}

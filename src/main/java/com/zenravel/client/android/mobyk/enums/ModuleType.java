package com.zenravel.client.android.mobyk.enums;

/**
 * Module kinds. The key ({@link #getKey()}) is the module "type" string read by
 * DefaultComponentFactory. The legacy numeric "id" can't be derived from the code: the ids below
 * are chosen (declaration order, UNKNOW = 0).
 */
public enum ModuleType {
    UNKNOW(0, "unknow"),
    HEADER(1, "header"),
    FOOTER(2, "footer"),
    SUBHEADER(3, "custombar"),
    BLANK_PAGE(4, "blankpage"),
    LIST(5, "list"),
    MAP(6, "map"),
    GALLERY(7, "gallery"),
    EMPTY(8, "noresult");

    private final int id;
    private final String key;

    ModuleType(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The module type of a legacy numeric id; UNKNOW for an id that names none. */
    public static ModuleType getModuleType(int id) {
        for (ModuleType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOW;
    }
}

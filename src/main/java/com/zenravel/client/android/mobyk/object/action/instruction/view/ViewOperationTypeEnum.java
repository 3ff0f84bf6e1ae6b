/*
 * Maps command strings to view operation kinds; each constant carries two accepted spellings, a
 * bare name and a "view_" prefixed one, and getOperationType looks a command up against both.
 */
package com.zenravel.client.android.mobyk.object.action.instruction.view;

public enum ViewOperationTypeEnum
{

    /**
     * NONE is the fallback result, and its empty strings mean an empty command also resolves to
     * it.
     */
    NONE("",""),
    SET_VISIBILITY("SET_VISIBILITY", "view_setVisibility"),
    MOVE("MOVE", "view_move"),
    RESIZE("RESIZE", "view_resize"),
    RESET_ELEMENT("RESET_ELEMENT", "view_resetElement"),
    SET_CONTENT("SET_CONTENT", "view_setContent"),
    SET_FONT_STYLE("SET_FONT_STYLE", "view_setFontStyle"),
    SET_BACKGROUND("SET_BACKGROUND", "view_setBackground"),
    SET_BACKGROUND_VIEW("SET_BACKGROUND_VIEW", "view_setBackgroundView"),
    SET_BACKGROUND_CELL("SET_BACKGROUND_CELL", "view_setBackgroundCell"),
    REFRESH_DISPLAY("REFRESH_DISPLAY", "view_refreshDisplay"),
    PUT_TAGS("PUT_TAGS", "view_putTags"),
    REMOVE_TAGS("REMOVE_TAGS", "view_removeTags")

    ;

    private final String value;
    private final String value2;

    private ViewOperationTypeEnum(String value, String value2)
    {
        this.value = value;
        this.value2 = value2;
    }

    public String getValue()
    {
        return this.value;
    }

    public String getValue2() {
        return value2;
    }

    public static ViewOperationTypeEnum getOperationType(String command)
    {
        // Scans constants in declaration order, so "MOVE" and "view_move" both give MOVE, while an
        // unknown or null command falls through to NONE.
        for (ViewOperationTypeEnum action : values())
        {
            if (action.getValue().equals(command) || action.getValue2().equals(command)) {
                return action;
            }
        }
        return NONE;
    }
}

package com.zenravel.parser.mobyt;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed entity: its list of fields.
 */
public class Mobyt {

    private final List<MobytField> mobytFields = new ArrayList<MobytField>();

    public List<MobytField> getMobytFields() {
        return mobytFields;
    }
}

/*
 * Reads one field of an entity as a string: a list-valued field yields its first element's text,
 * any other non-null value yields its own toString, and a null entity, a missing field or an empty
 * list yields null.
 */
package com.telnodex.mykey.utils;

import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;

import java.util.ArrayList;

public class EntityUtil {

    public static String getValueForReferenciel(EntityContentAccessorFacade entity, int fieldId) {
        String resultat = null;
        if (entity != null) {
            Object osiRaw = entity.getFieldById(fieldId);
            if (osiRaw != null) {
                if (osiRaw instanceof ArrayList) {
                    ArrayList osiSplit = ((ArrayList) osiRaw);
                    if (osiSplit != null && osiSplit.size() > 0) {
                        resultat = osiSplit.get(0).toString();
                    }
                } else {
                    resultat = osiRaw.toString();
                }
            }
        }
        return resultat;
    }
}

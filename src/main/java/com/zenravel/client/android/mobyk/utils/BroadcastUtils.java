/*
 * Sends broadcast intents whose action comes from the AppCommand filter, with the command under
 * "opcode" and a payload under "object". Receivers must read "object" with the type that matches
 * the sending method: a list of parcelables, a string, or a single parcelable.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.enums.AppCommand;

import java.util.ArrayList;
import java.util.Collections;

public class BroadcastUtils {

    public static void doBroadcastParcelables(Context context, AppCommand appCommand, Parcelable[] parcelParent) {
        Intent intent = new Intent(appCommand.getFilter());

        ArrayList<Parcelable> list = new ArrayList<>();
        // A null array still sends an empty list, so the list extra is always present.
        if (parcelParent != null)
            Collections.addAll(list, parcelParent);
        intent.putParcelableArrayListExtra("object", list);

        intent.putExtra("opcode", appCommand);
        context.sendBroadcast(intent);
    }


    public static void doBroadcastString(Context context, AppCommand appCommand, String text) {
        Intent intent = new Intent(appCommand.getFilter());
        intent.putExtra("object", text);
        intent.putExtra("opcode", appCommand);
        context.sendBroadcast(intent);
    }

    public static void doBroadcastParcelable(Context context, AppCommand appCommand, Parcelable parcelParent) {
        Intent intent = new Intent(appCommand.getFilter());

        intent.putExtra("object", parcelParent);

        intent.putExtra("opcode", appCommand);
        context.sendBroadcast(intent);

    }
}

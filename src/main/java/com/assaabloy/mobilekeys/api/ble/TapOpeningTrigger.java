package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

/** Opening by holding the phone close to the reader. */
public class TapOpeningTrigger implements OpeningTrigger {
    private final Context context;

    public TapOpeningTrigger(Context context) {
        this.context = context;
    }

    public Context getContext() { return context; }

    @Override
    public OpeningType getOpeningType() { return OpeningType.PROXIMITY; }
}

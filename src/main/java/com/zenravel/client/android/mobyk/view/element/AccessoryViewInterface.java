package com.zenravel.client.android.mobyk.view.element;

import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;

import java.util.ArrayList;

/** A form row that opens an accessory activity (picker) to choose its value. */
public interface AccessoryViewInterface {
    void setSelected(ArrayList<Parcelable> newValues);

    ArrayList<Parcelable> getActualValues();

    boolean isMultiChoice();

    ReferentielVo getReferentiel();

    String getStringParams1();

    Parcelable getParcelableParams1();

    Parcelable getParcelableParams2();

    boolean isRequired();

    int getRequestCode();

    Class<?> getAccessoryActivityClass();
}

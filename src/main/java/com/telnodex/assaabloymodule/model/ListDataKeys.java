/*
 * Holds the keys serialized under "keys" and hands them out as a list typed as the key metadata
 * interface.
 */
package com.telnodex.assaabloymodule.model;

import com.telnodex.ana.model.IMetaKey;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ListDataKeys {

    @Expose
    @SerializedName("keys")
    private List<DataKey> mKeys;

    public ListDataKeys(List<DataKey> keys) {
        mKeys = keys;
    }

    public List<IMetaKey> getKeys() {
        List<IMetaKey> k = new ArrayList<>();
        // A null key list yields an empty list, never null. Each call builds a new list, so a
        // caller adding to or removing from it does not change the stored keys.
        if (mKeys != null)
            k.addAll(mKeys);
        return k;
    }
}

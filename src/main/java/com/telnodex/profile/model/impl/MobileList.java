/*
 * Wrapper matching a JSON body whose LIST key holds an array of Mobile objects. The getter exposes
 * the stored list itself, typed as IMobile items.
 */
package com.telnodex.profile.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MobileList {

    @SerializedName("LIST")
    @Expose
    private List<Mobile> mItems;

    public MobileList( List<Mobile> mobiles ){
        mItems = mobiles;
    }

    public List<? extends IMobile> getItems(){
        return mItems;
    }
}

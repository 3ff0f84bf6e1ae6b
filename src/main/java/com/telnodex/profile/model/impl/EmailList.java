/*
 * Wrapper matching a JSON body whose LIST key holds an array of Email objects; the list is stored
 * and returned by reference.
 */
package com.telnodex.profile.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmailList {

    @SerializedName("LIST")
    @Expose
    private List<Email> mItems;

    public EmailList( List<Email> emails ){
        mItems = emails;
    }

    public List<Email> getItems(){
        return mItems;
    }
}

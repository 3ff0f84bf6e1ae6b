/*
 * Holds a list of MappingArg arguments plus a language code, built from a list, from a JSON array
 * or from a Parcel. Writing to a Parcel puts lang first and then the list, and the Parcel
 * constructor reads them back in that order. Every list-taking constructor and setArgs keep the
 * caller's list itself rather than a copy.
 */
package com.zenravel.client.android.mobyk.object.action.connector;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectorParams implements Parcelable {
    private static final String TAG = ConnectorParams.class.getSimpleName();
    private List<MappingArg> args;

    private String lang;

    public ConnectorParams(Parcel in) {
        this.args = new ArrayList<MappingArg>();
        this.lang = in.readString();
        // readArrayList rebuilds each MappingArg through its CREATOR, using this class's loader.
        this.args = in.readArrayList(getClass().getClassLoader());
    }

    public ConnectorParams(List<MappingArg> args) {
        super();
        this.args = new ArrayList<MappingArg>();
        this.args = args;
    }

    public ConnectorParams(List<MappingArg> args, String argumentType) {
        super();
        this.args = new ArrayList<MappingArg>();
        this.args = args;
    }

    /**
     * Each element must be an object holding "mappingArg"; for example
     * [{"mappingArg":{"argument":"q"}}] gives one MappingArg with argument "q". A malformed
     * element throws JSONException and stops the loop, and lang stays null.
     */
    public ConnectorParams(JSONArray jsonArray) throws JSONException {
        super();
        args = new ArrayList<MappingArg>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);
            MappingArg mArg = new MappingArg(jsonItem.getJSONObject("mappingArg"));
            args.add(mArg);
        }

    }

    /**
     * @param lang the lang to set
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * @return the lang
     */
    public String getLang() {
        return lang;
    }

    /**
     * @return the args
     */
    public List<MappingArg> getArgs() {
        return args;
    }

    /**
     * @param args the args to set
     */
    public void setArgs(List<MappingArg> args) {
        this.args = args;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lang);
        // writeList stores each MappingArg with its class name so readArrayList can find the
        // matching CREATOR.
        dest.writeList(this.args);
    }

    public static final Parcelable.Creator<ConnectorParams> CREATOR = new Parcelable.Creator<ConnectorParams>() {
        public ConnectorParams createFromParcel(Parcel source) {
            return new ConnectorParams(source);
        }

        public ConnectorParams[] newArray(int size) {
            return new ConnectorParams[size];
        }
    };
}

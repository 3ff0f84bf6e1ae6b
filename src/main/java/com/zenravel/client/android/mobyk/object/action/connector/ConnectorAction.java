/*
 * Holds a connector uid, its parameters and a pagination string, built from values, from JSON or
 * from a Parcel. The Parcel write and read follow one fixed field order, and the nested
 * ConnectorParams travels as its own Parcelable. Cloning gives a new holder that shares the same
 * ConnectorParams object.
 */
package com.zenravel.client.android.mobyk.object.action.connector;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectorAction implements Parcelable, Cloneable {

    private String connectorUid;

    private ConnectorParams connectorParams;

    private String connectorPaginate;

    public ConnectorAction(String connectorUid, ConnectorParams connectorParams, String connectorPaginate) {
        super();
        this.connectorUid = connectorUid;
        this.connectorParams = connectorParams;
        this.connectorPaginate = connectorPaginate;
    }

    public ConnectorAction() {
        super();
    }

    /**
     * Each key is optional and leaves its field null when absent; connectorPaginate is not read
     * from JSON, so it stays null here.
     */
    public ConnectorAction(JSONObject json) throws JSONException {
        super();
        if (json.has("connectorUid")) {
            this.connectorUid = json.getString("connectorUid");
        }

        if (json.has("connectorParams")) {
            // connectorParams is expected as a JSON array, each element wrapping a "mappingArg"
            // object.
            this.connectorParams = new ConnectorParams(json.getJSONArray("connectorParams"));
        }

    }

    /**
     * @return the connectorUid
     */
    public String getConnectorUid() {
        return connectorUid;
    }

    /**
     * @return the connectorParams
     */
    public ConnectorParams getConnectorParams() {
        return connectorParams;
    }

    /**
     * @param connectorUid the connectorUid to set
     */
    public void setConnectorUid(String connectorUid) {
        this.connectorUid = connectorUid;
    }

    /**
     * @param connectorParams the connectorParams to set
     */
    public void setConnectorParams(ConnectorParams connectorParams) {
        this.connectorParams = connectorParams;
    }

    /**
     * @return the connectorPaginate
     */
    public String getConnectorPaginate() {
        return connectorPaginate;
    }

    /**
     * @param connectorPaginate the connectorPaginate to set
     */
    public void setConnectorPaginate(String connectorPaginate) {
        this.connectorPaginate = connectorPaginate;
    }

    @Override
    public String toString() {
        return "ConnectorAction [connectorUid=" + connectorUid + ", connectorParams=" + connectorParams
                + ", connectorPaginate=" + connectorPaginate + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is uid, paginate, then params; the Parcel constructor reads in that same order,
     * so changing one without the other shifts every value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.connectorUid);
        dest.writeString(this.connectorPaginate);
        dest.writeParcelable(this.connectorParams, flags);
    }

    public ConnectorAction(Parcel in) {
        this.connectorUid = in.readString();
        this.connectorPaginate = in.readString();
        // Uses this class's loader to find the ConnectorParams CREATOR; a null written by
        // writeToParcel comes back as null.
        this.connectorParams = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ConnectorAction> CREATOR = new Parcelable.Creator<ConnectorAction>() {
        public ConnectorAction createFromParcel(Parcel source) {
            return new ConnectorAction(source);
        }

        public ConnectorAction[] newArray(int size) {
            return new ConnectorAction[size];
        }
    };

    @Override
    public ConnectorAction clone() {
        ConnectorAction connectorAction = null;

        try {
            // If super.clone throws, the trace is printed and null is returned.
            connectorAction = (ConnectorAction) super.clone();
        } catch (CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
        }

        if (connectorAction != null) {
            // The copy is shallow: connectorParams is the same object, so changes to its args list
            // show in both the original and the clone.
            connectorAction.connectorUid = this.connectorUid;
            connectorAction.connectorParams = this.connectorParams;
            connectorAction.connectorPaginate = this.connectorPaginate;
        }

        return connectorAction;
    }

}

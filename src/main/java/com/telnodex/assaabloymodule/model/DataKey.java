/*
 * Wraps a mobile key as key metadata for JSON output. The endpoint id is kept as given, and the
 * key's card number is split on hyphens into a room id and a reservation number. The getters
 * return these values along with a fixed module label.
 */
package com.telnodex.assaabloymodule.model;

import com.telnodex.ana.model.IMetaKey;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataKey implements IMetaKey {

    @Expose
    @SerializedName("endpointId")
    private String mEndpointId;

    @Expose
    @SerializedName("roomId")
    private String mRoomId;

    @Expose
    @SerializedName("reservationNumber")
    private String mReservationNumber;

    public DataKey(MobileKey key, String endpointId) {
        String[] splits = key.getCardNumber().split("-");
        mEndpointId = endpointId;
        // With fewer than two parts, such as a card number "101" with no hyphen, the room id and
        // reservation number both stay null. Any parts after the second, as in "101-55-7", are
        // ignored.
        if (splits.length >= 2) {
            mRoomId = splits[0];
            mReservationNumber = splits[1];
        }
    }

    @Override
    public String getReservationNumber() {
        return mReservationNumber;
    }

    @Override
    public String getRoomId() {
        return mRoomId;
    }

    @Override
    public String getModule() {
        return "AAH";
    }

    @Override
    public String getEndpointId() {
        return mEndpointId;
    }

}

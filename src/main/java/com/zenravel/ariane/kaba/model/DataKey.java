package com.zenravel.ariane.kaba.model;

import com.telnodex.ana.model.IMetaKey;

import java.util.Map;

/**
 * A Kaba card as a key of the app: the endpoint it was registered for and the reservation and
 * room the hotel put in the card's custom parameters.
 */
public class DataKey implements IMetaKey {

    public static final String META_RES_NUMBER = "META_RES_NUMBER";
    public static final String META_ROOM_ID = "META_ROOM_ID";

    private final String endpointId;
    private final String reservationNumber;
    private final String roomId;

    public DataKey(String endpointId, Map<String, Object> customParameters) {
        this.endpointId = endpointId;
        this.reservationNumber = text(customParameters.get(META_RES_NUMBER));
        this.roomId = text(customParameters.get(META_ROOM_ID));
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String getEndpointId() {
        return endpointId;
    }

    @Override
    public String getModule() {
        return "KABA";
    }

    @Override
    public String getReservationNumber() {
        return reservationNumber;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }
}

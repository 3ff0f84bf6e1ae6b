/*
 * Read-only view of a reservation from the API, with stay dates, room and confirmation numbers,
 * key availability and the resort it belongs to.
 */
package com.telnodex.ana.model;

import com.telnodex.ana.model.enums.KeyAvaibilityEnum;
import com.telnodex.ana.model.enums.ReservationStatus;
import com.telnodex.ana.model.impl.MobileKeyDataJson;

import java.util.Date;
import java.util.List;

public interface IApiReservation {

    String getReservationId();

    String getKeySystem();

    String getResortId();

    KeyAvaibilityEnum getKeyAvaibility();

    String getConfirmationNumber();

    Date getDateArrival();

    Date getDateDeparture();

    String getRoomNumber();

    String getReservationNumber();

    /**
     * Elements are the concrete MobileKeyDataJson class, so callers depend on that class rather
     * than on an interface.
     */
    List<MobileKeyDataJson> getMobileKeyData();

    String getEmail();

    ReservationStatus getReservationStatus();

    IResort getResort();

    /**
     * Boxed Integer, so the result can be null instead of zero.
     */
    Integer getNumberOfNights();
}

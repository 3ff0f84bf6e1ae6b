/*
 * Read-only view of a key request: its hotel, type, reservation number, override flag and delivery
 * state.
 */
package com.telnodex.ana.model;

import java.util.Date;

public interface IKey {

    String getRequestId();

    String getHotelId();

    String getType();

    boolean isOverrideAll();

    Date getDeliveredAt();

    boolean isIsDelivered();

    String getReservationNumber();

}

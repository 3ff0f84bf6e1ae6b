/*
 * Read-only view that links an endpoint and a module to a reservation number and room id.
 */
package com.telnodex.ana.model;

public interface IMetaKey {

    String getEndpointId();

    String getModule();

    String getReservationNumber();

    String getRoomId();

}

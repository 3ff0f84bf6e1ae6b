package com.zenravel.client.android.mobyk.services.tracking;

/**
 * A tracking manager whose data waits to be sent: getObjet gives the data to send, and
 * trackerReceiveSucess is called once the server took it.
 */
public interface ObjectTrackingInterface {

    boolean trackerIsWaitingToSend();

    Object getObjet();

    Object getShortObject();

    void trackerReceiveSucess();
}

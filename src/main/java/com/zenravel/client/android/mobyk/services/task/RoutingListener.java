package com.zenravel.client.android.mobyk.services.task;

import com.google.android.gms.maps.model.PolylineOptions;
import com.zenravel.client.android.mobyk.object.direction.Route;

/**
 * Hears a RoutingTask: its start, then the route's line or its failure.
 */
public interface RoutingListener {

    void onRoutingFailure();

    void onRoutingStart();

    void onRoutingSuccess(PolylineOptions mPolyOptions, Route route);
}

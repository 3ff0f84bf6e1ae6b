package com.zenravel.client.android.mobyk.object.direction;

/** A route found by a directions request (the navigation module only uses its line). */
public class Route {
}

/*
 * Distance and coordinate helpers for "lat,lng" strings and map positions. formatLocation ties
 * them together: it parses a target string with stringToLocation, measures from the user with the
 * haversine-based distFrom, and renders metres, kilometres or miles. Any other format value passes
 * the location string through unchanged.
 */
package com.zenravel.client.android.mobyk.utils;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class GeoUtils {

    // format distance
    public static String ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE="distance";
    public static String ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE_MILES="distance_miles";

    /**
     * Great-circle distance in miles (haversine formula).
     */
    public static float distMilesFrom(float lat1, float lng1, float lat2, float lng2) {
        // Mean Earth radius in miles. The haversine term a is the squared half-chord and c is the
        // central angle in radians, so the distance is the radius times c.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        return (float)dist;
    }

    /**
     * Great-circle distance in meters.
     */
    public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
        // 1609 is the rounded number of metres per mile.
        return distMilesFrom(lat1, lng1, lat2, lng2) * 1609;
    }

    /**
     * distance in meter, -1 if a position is missing
     */
    public static float distanceBetween(LatLng positionA, LatLng positionB) {
        // Location.distanceBetween works on the WGS84 ellipsoid, so its result can differ slightly
        // from the haversine methods here.
        float distance = -1;
        if (positionA != null && positionB != null) {
            float[] result = new float[1];
            Location.distanceBetween(positionA.latitude, positionA.longitude, positionB.latitude, positionB.longitude, result);
            distance = result[0];
        }
        return distance;
    }

    public static Location stringToLocation(String strLatLng) {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        // Only exactly two comma-separated parts are parsed, as floats. Any other count leaves
        // latitude and longitude at 0, which formatLocation treats as unknown. A non-numeric part
        // throws NumberFormatException.
        String[] latlng = strLatLng.split(",");
        if (latlng.length == 2) {
            location.setLatitude(Float.parseFloat(latlng[0]));
            location.setLongitude(Float.parseFloat(latlng[1]));
        }
        return location;
    }
    /***
     * Method checking if string is valid lat,lng coordinate
     * @return true if lat,lng coordinate
     */
    public static boolean isValidCoordinate(String coordinate) {
        boolean retorno = true;
        // Checks only the shape and that both parts parse; there is no range check, so "200,500"
        // is accepted.
        String[] latlng = coordinate.split(",");
        if (latlng.length == 2) {
            try {
                Float.parseFloat(latlng[0]);
                Float.parseFloat(latlng[1]);
            } catch (NumberFormatException e) {
                retorno = false;
            }
        } else {
            retorno = false;
        }
        return retorno;
    }

    public static LatLng getLatLng(String content) {
        LatLng latLng = null;

        if (content != null) {
            // Parses doubles, keeping full precision. Null input or a part count other than two
            // gives null, and a non-numeric part throws NumberFormatException.
            String[] splitCoordinates = content.split(",");
            if (splitCoordinates.length == 2) {
                latLng = new LatLng(Double.parseDouble(splitCoordinates[0]), Double.parseDouble(splitCoordinates[1]));
            }
        }
        return latLng;
    }


    /**
     * Formats the distance between the user and the given location
     * @return distance in m, km or mi, "N/A" or empty; the location itself for other formats
     */
    public static String formatLocation(String location, String format, Location userPosition) {

        if (ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE.equals(format) || ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE_MILES.equals(format)) {
            // if user location not available
            if (userPosition == null ||  userPosition.getLatitude() == 0.0 || userPosition.getLongitude() == 0.0) {
                if (location.length() > 0) {
                    return "N/A";
                } else
                    return "";
            }
            // get location target
            Location targetLocation = GeoUtils.stringToLocation(location);
            if (targetLocation.getLatitude() == 0.0 || targetLocation.getLongitude() == 0.0) {
                return "N/A";
            }
            else {
                // distance between user and elementDistance
                float distance = GeoUtils.distFrom((float) userPosition.getLatitude(), (float) userPosition.getLongitude(),
                        (float) targetLocation.getLatitude(), (float) targetLocation.getLongitude());
                // distance in miles
                if (ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE_MILES.equals(format)) {
                    // Converts metres back to miles, at 0.00062137 miles per metre. Below one mile
                    // two decimals are kept, so 0.456 shows as "0.46 mi"; from one mile up one
                    // decimal is kept, so 12.34 shows as "12.3 mi". DecimalFormat uses the default
                    // locale, so the separator may be a comma.
                    distance = distance * 0.00062137F;
                    DecimalFormat decimalFormat;
                    if (distance<1) {
                        decimalFormat = new DecimalFormat("0.##");
                    } else
                        decimalFormat = new DecimalFormat("#.#");

                    String formatedDistance = decimalFormat.format(distance);
                    return formatedDistance + " mi";
                }
                else {
                    // distance format in km
                    if (distance < 1000) {
                        return (int) distance + " m";
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("#.#");
                        return decimalFormat.format(distance / 1000) + " km";
                    }
                }
            }
        }
        return location;
    }
}

/*
 * Builds a directions request URL from two coordinates, and decodes an encoded polyline string
 * into a list of coordinates. Both methods are static and keep no state.
 */
package com.zenravel.client.android.mobyk.utils;

import com.google.android.gms.maps.model.LatLng;
import com.zenravel.client.android.mobyk.enums.TravelMode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DirectionUtil {

    private final static String MAP_API_URL = "https://maps.googleapis.com/maps/api/directions/";

    /**
     * Method to create the direction url
     */
    public static URL buildRequestDirection(boolean sensor, TravelMode travelMode, LatLng... latLngs) throws MalformedURLException {
        // Only the first two points are used, as origin and destination; fewer than two throw
        // ArrayIndexOutOfBoundsException.
        String str_origin = "origin=" + latLngs[0].latitude + "," + latLngs[0].longitude;
        String str_dest = "destination=" + latLngs[1].latitude + "," + latLngs[1].longitude;
        String sensorB = sensor ? "sensor=true" : "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensorB;
        String output = "json";

        // The directions_api system property replaces the base when set. It must end in a slash,
        // because json is appended directly after it.
        StringBuilder direction_url = new StringBuilder(System.getProperty("directions_api", MAP_API_URL));
        direction_url.append(output).append("?").append(parameters).append("&mode=").append(travelMode.getValue());
        return new URL(direction_url.toString());
    }

    /**
     * Decodes an encoded polyline into a list of points
     */
    public static List<LatLng> decodePolyLine(final String poly) {
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<>();
        int lat = 0;
        int lng = 0;

        // Each point is two variable-length numbers, latitude then longitude, each a difference
        // from the previous point.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 carries five value bits, lowest chunk first, and the
                // 0x20 bit marks that another chunk follows. A lone ? gives 0, so ?? decodes to
                // one point at 0,0. Truncated input runs charAt past the end and throws
                // StringIndexOutOfBoundsException.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit is the sign, so 3 becomes -2 and 2 becomes 1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Running totals are integers scaled by 100000, so 150000 becomes 1.5 degrees.
            decoded.add(new LatLng(
                    lat / 100000d, lng / 100000d
            ));
        }

        return decoded;
    }


}

/*
 * Geocodes a place name by sending a GET to a fixed geocoding URL that asks for CSV output, then
 * turns the reply into a LatLng for the delegate. searchLocation builds and starts the request.
 * onPostExecute parses the comma-separated reply and reports the point under the
 * SEARCH_LOCATION_METHOD key. makeSuccess is left empty, so onPostExecute is where this task
 * reports its result.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SearchLocalisationRequestTask extends RequestTask {
    private static final String TAG = "SearchLocalisationTask";
    /**
     * Key passed to the delegate with each point; it is protected so subclasses in this package
     * can match on it.
     */
    protected static final String SEARCH_LOCATION_METHOD = "maps/geo";

    private static final String SEARCH_LOCATION_URL = "http://maps.google.com/maps/geo";

    public SearchLocalisationRequestTask(Context context) {
        super(context);
    }

    @Override
    protected void makeSuccess(Object json) {
    }

    public void searchLocation(String locationName) {
        try {
            String query = URLEncoder.encode(locationName, "utf-8");
            // The name is URL-encoded first, so spaces and separators stay inside the q value,
            // e.g. "New York" becomes "q=New+York".
            String urlRequest = SEARCH_LOCATION_URL  + "?q=" + query + "&output=csv";

            // Prepare a request object
            HttpUriRequest request = new HttpGet(urlRequest);

            execute(request);

        } catch (UnsupportedEncodingException e) {
            // On an encoding failure this only logs: no request starts and the delegate gets no
            // callback.
            Log.e(TAG, "[searchLocation] Failed to search location : " + locationName, e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        String[] listItems = result != null ? result.split(",") : new String[0];
        double latitude=0.0, longitude=0.0;
        // The reply needs at least four fields with "200" first; e.g. "200,6,48.85,2.35" gives
        // latitude 48.85 and longitude 2.35. A null reply, a shorter reply or another status
        // leaves both at 0.0, so the delegate still receives a point at (0,0).
        if ( listItems.length >= 4 && listItems[0].equals ("200")){
            latitude = Float.parseFloat(listItems[2]);
            longitude= Float.parseFloat(listItems[3]);
        }

        LatLng point = new LatLng (latitude, longitude);
        if (delegate != null) {
            delegate.receiveResult(SEARCH_LOCATION_METHOD, point);
        }
    }
}

/*
 * Runs a directions request off the main thread and reports the outcome to every registered
 * listener. At execute, onPreExecute tells each listener onRoutingStart on the main thread. Then
 * doInBackground fetches the reply and decodes the first route's overview polyline into a line.
 * onPostExecute turns a null result into onRoutingFailure, and otherwise calls onRoutingSuccess
 * with the line and a new, empty Route.
 */
package com.zenravel.client.android.mobyk.services.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zenravel.client.android.mobyk.enums.TravelMode;
import com.zenravel.client.android.mobyk.object.direction.Route;
import com.zenravel.client.android.mobyk.utils.DirectionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the directions API for a route between the first two points given to execute, and hands
 * its overview line to the registered listeners.
 */
public class RoutingTask extends AsyncTask<LatLng, Void, PolylineOptions> {

    private static final String TAG = "RoutingTask";
    private final TravelMode travelMode;
    private final List<RoutingListener> listeners = new ArrayList<>();

    public RoutingTask(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    /**
     * Register before execute: onPreExecute runs when execute is called, so a listener added later
     * misses onRoutingStart.
     */
    public void registerListener(RoutingListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onPreExecute() {
        for (RoutingListener listener : listeners) {
            listener.onRoutingStart();
        }
    }

    @Override
    protected PolylineOptions doInBackground(LatLng... points) {
        try {
            HttpURLConnection connection = (HttpURLConnection) DirectionUtil.buildRequestDirection(false, travelMode, points).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // With a non-empty buffer, read blocks until it returns at least one byte or -1 at
                // end of stream, so the loop stops only at the end.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray routes = new JSONObject(out.toString("UTF-8")).getJSONArray("routes");
                // No route found gives null, which onPostExecute reports as a failure.
                if (routes.length() == 0) {
                    return null;
                }
                String line = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
                return new PolylineOptions().addAll(DirectionUtil.decodePolyLine(line));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] directions request failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(PolylineOptions line) {
        for (RoutingListener listener : listeners) {
            if (line == null) {
                listener.onRoutingFailure();
            } else {
                listener.onRoutingSuccess(line, new Route());
            }
        }
    }
}

/*
 * Tracks the device position for the app, preferring the fused location provider of Google Play
 * services and falling back to the platform LocationManager when the Play services connection
 * fails. startUpdateLocalisation checks the setting and fine-location permission, prepares the
 * request, builds the client and connects. onConnected then seeds the last fix and requests
 * updates, while onConnectionFailed registers a platform provider instead. Both sources write into
 * one static field, so getActualLocation serves the latest fix from whichever source delivered it.
 * stopUpdateLocalisation tears down both paths so a later start begins afresh.
 */
package com.zenravel.client.android.mobyk.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;

public class GeoPositionManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{
	private static final String TAG = "GeoPositionManager";

	/**
	 * Static, so every instance and the static getActualLocation share the most recent fix; it
	 * stays null until a source reports one.
	 */
	private static Location mLastLocation;

	/**
	 * True once fused updates have been requested; it stops a second request and skips removal
	 * when nothing was requested.
	 */
	private boolean isConnected;

	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;
	/** Without Google Play services the platform's location service is followed instead. */
	private Context appContext;
	private LocationManager platformLocation;
	/**
	 * Routes platform location callbacks into onLocationChanged so both sources update the same
	 * field; keeping one fixed instance lets removeUpdates unregister it.
	 */
	private final android.location.LocationListener platformListener = this::onLocationChanged;

	/**
	 * Builds the GoogleApiClient once, if not already built
	 * @param ctx
	 */
	private synchronized void buildGoogleApiClient(Context ctx) {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(ctx.getApplicationContext())
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
	}

	/**
	 * Create Location Request
	 */
	private void createLocationRequest() {
		if (mLocationRequest == null) {
			mLocationRequest = new LocationRequest();
			// Updates are asked for every 10 s, accepted as often as every 5 s, at high accuracy.
			mLocationRequest.setInterval(10000);
			mLocationRequest.setFastestInterval(5000);
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}
	}

	/**
	 * Start location updates
	 */
	private void startUpdating() {
		if (!this.isConnected) {
			this.isConnected = true;
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

		}
	}

	/**
	 * Stop geolocation
	 */
	private void stopUpdating() {
		if (this.isConnected) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
			this.isConnected = false;
		}
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		}
	}

	/**
	 * Callbacks.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (mGoogleApiClient != null) {
			// The fused provider may return null here, which replaces any earlier fix until an
			// update arrives.
			mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			startUpdating();
		}
		if (mLastLocation != null) {
			Log.d(TAG, "[onConnected] last location :" + mLastLocation.toString());
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		mLastLocation = loc;
	}

	@Override
	public void onConnectionSuspended(int x) {
		Log.d(TAG, "Google API Connection suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult cr) {
		Log.e(TAG, "Google API Connection error");
		// Falls back only after a start has supplied a context, and only once: a second failure
		// while the platform listener is registered does nothing.
		if (appContext != null && platformLocation == null) {
			platformLocation = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
			// Picks the best enabled provider with no criteria; if none is enabled, nothing is
			// registered.
			String provider = platformLocation.getBestProvider(new android.location.Criteria(), true);
			if (provider != null) {
				Location last = platformLocation.getLastKnownLocation(provider);
				// Keeps the previous fix when the provider has no cached location.
				mLastLocation = last != null ? last : mLastLocation;
				// Asks for updates at least 5000 ms apart with no minimum distance.
				platformLocation.requestLocationUpdates(provider, 5000, 0, platformListener);
			}
		}
	}

	public GeoPositionManager() {
	}

	/**
	 * Returns true when a connection attempt was started, not when a position is known; returns
	 * false without touching any state if the setting is off or the permission is missing.
	 */
	public boolean startUpdateLocalisation(Context context){
		boolean success=false;
		if(PropertiesUtil.useGeoLocalisation(context) && ApplicationUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")){
			// Stored before connecting because onConnectionFailed needs it to reach the platform
			// location service.
			appContext = context.getApplicationContext();
			// The request must exist before connect, since onConnected passes it to the update
			// request.
			this.createLocationRequest();
			this.buildGoogleApiClient(context);
			mGoogleApiClient.connect();
			success = true;
		}
		return success;
	}

	public void stopUpdateLocalisation(){
		stopUpdating();
		if (platformLocation != null) {
			platformLocation.removeUpdates(platformListener);
			// Clearing the manager lets a later connection failure register the platform listener
			// again.
			platformLocation = null;
		}
	}

	public static Location getActualLocation(){

		Location actualLocation = null;
		if (mLastLocation != null) {
			actualLocation = mLastLocation;
		} else {
			// Callers never get null; without any fix they get a fresh Location tagged with the
			// passive provider and holding no real position.
			actualLocation = new Location(LocationManager.PASSIVE_PROVIDER);
		}
		return actualLocation;
	}

}

/*
 * Keeps one app session's tracking data in a single JSONObject, which getCompleteJsonObject hands
 * out as is. A new session starts with an action count of zero, its uid, number and version, start
 * and last snapshot times in epoch milliseconds, and the current position when one is known; a
 * saved JSON can be wrapped instead. takeSessionSnapshot either moves the last snapshot time
 * forward or, after too long a gap, writes an end time, which isTerminated then reports. JSON
 * errors are printed and swallowed, so the getters fall back to 0 or null.
 */
package com.zenravel.client.android.mobyk.object.tracking;

import android.content.Context;
import android.location.Location;

import com.zenravel.client.android.mobyk.services.GeoPositionManager;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SessionTrackingVo est l'objet racine qui contient tous les objets JSON pour la création d'un JSON final formaliser
 * 
 */
public class SessionTrackingVo {

	private final static String sessionPositionField = "sessionPosition";

	private static String sessionUidField = "@uid";
	private static String numberSessionField = "sessionNumber";
	private static String versionField = "version";
	private static String startSessionField = "startSession";
	private static String lastSnapshotSessionField = "lastSnapshotSession";
	private static String endSessionField = "endSession";

	private static String actionNumberField = "totalActionNumber";

	/**
	 * The limit is in seconds but is compared with a millisecond difference after multiplying by
	 * 1000, so 600 means 600000 ms; it is public and not final, so other code can change it at
	 * runtime.
	 */
	public static int MAX_PAUSE_DURATION_SECONDS = 600; // 10minutes

	/**
	 * Package-private and returned by reference from getCompleteJsonObject, so every change made
	 * here is seen by whoever holds that object.
	 */
	JSONObject sessionTracking;

	/**
	 * 
	 * @param sessionUid
	 *            UUID de la session
	 * @param numberSession
	 *            nombre de session pour cette application
	 * @param version
	 */
	public SessionTrackingVo(Context context, String sessionUid, int numberSession, String version) {

		sessionTracking = new JSONObject();

		try {
			sessionTracking.put(actionNumberField, 0);
			sessionTracking.put(sessionUidField, sessionUid);
			sessionTracking.put(numberSessionField, numberSession);

			// One Date feeds both fields, so a new session's start and last snapshot hold the
			// exact same millisecond value.
			Date actualSnapshotSession = new Date();
			sessionTracking.put(startSessionField, new Timestamp(actualSnapshotSession.getTime()).getTime());
			sessionTracking.put(lastSnapshotSessionField, new Timestamp(actualSnapshotSession.getTime()).getTime());

			sessionTracking.put(versionField, version);

			// The position comes from the static accessor; the new manager instance is only used
			// to stop location updates right after.
			GeoPositionManager geo = new GeoPositionManager();
			Location actualPosition = GeoPositionManager.getActualLocation();

			geo.stopUpdateLocalisation();

			// With no known location the sessionPosition key is left out entirely rather than
			// stored empty.
			if (actualPosition != null) {
				JSONObject positionJSON = new JSONObject();
				positionJSON.put("latitude", actualPosition.getLatitude());
				positionJSON.put("longitude", actualPosition.getLongitude());
				sessionTracking.put(sessionPositionField, positionJSON);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps the saved object without copying it or checking which keys it holds.
	 */
	public SessionTrackingVo(JSONObject savedSessionJSONObject) {
		sessionTracking = savedSessionJSONObject;
	}

	/**
	 * 
	 * @return vrai si session terminer faux sinon
	 */
	public boolean takeSessionSnapshot() {

		try {

			Date actualSessionSnapshot = new Date();

			// isNull is also true for a missing key, so a saved session without a last snapshot
			// falls back to its start time.
			if (sessionTracking.isNull(lastSnapshotSessionField)) {
				sessionTracking.put(lastSnapshotSessionField, sessionTracking.get(startSessionField));
			}

			Long lastKnowSessionTime = sessionTracking.getLong(lastSnapshotSessionField);
			Long actualSessionTime = new Timestamp(actualSessionSnapshot.getTime()).getTime();

			// Example: last snapshot 1000000, now 1720000 gives 720000, which is over 600000, so
			// endSession is set to 1000000. The idle gap is not counted, and the last snapshot
			// stays unchanged, so every later call ends the session again with the same value.
			Long remaningTime = actualSessionTime - lastKnowSessionTime;

			if (remaningTime > (MAX_PAUSE_DURATION_SECONDS * 1000)) {
				sessionTracking.put(endSessionField, lastKnowSessionTime);
			} else {
				sessionTracking.put(lastSnapshotSessionField, actualSessionTime);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this.isTerminated();
	}

	public JSONObject getCompleteJsonObject() {
		return sessionTracking;
	}

	/**
	 * True as soon as endSession holds any non-null value.
	 */
	public boolean isTerminated() {
		return !sessionTracking.isNull(endSessionField);
	}

	public int getNumberSession() {

		int numberSession = 0;

		try {
			// A missing or non-numeric value leaves the result at 0.
			numberSession = sessionTracking.getInt(numberSessionField);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return numberSession;
	}

	public int incrementActionNumber() {

		int totalActionNumber = 0;

		try {
			// Starting from the initial 0, the first call stores and returns 1. If the read fails,
			// nothing is stored and 0 is returned.
			totalActionNumber = sessionTracking.getInt(actionNumberField) + 1;
			sessionTracking.put(actionNumberField, totalActionNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return totalActionNumber;
	}

	public String getSessionUid() {

		String uid = null;

		try {
			// Returns null when the uid is missing.
			uid = sessionTracking.getString(sessionUidField);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return uid;
	}

}

/*
 * Reads reservation fields by numeric id from a wrapped entity accessor, and builds MobytVo
 * messages from IReservation domain objects using the same ids. The static builder copies the
 * reservation fields and, when a resort is attached, its fields as well. Along the way it maps
 * domain enums to reference state names and resort ids to image URLs. The list builder keys each
 * message by reservation number. countMobileKey applies the same key-status mapping to count
 * delivered keys. The instance getters and the static builders share only the field id constants.
 */
package com.telnodex.mykey.model;

import android.util.Log;

import ariane.sak.utils.ReservationUtils;

import com.telnodex.ana.model.IResort;
import com.telnodex.ana.model.enums.KeyAvaibilityEnum;
import com.telnodex.ana.model.enums.KeyStatusEnum;
import com.telnodex.ana.model.enums.ReservationStatus;
import com.telnodex.commons.model.IAddress;
import com.telnodex.mykey.definition.RefStateKeyEnum;
import com.telnodex.mykey.definition.RefStateKeyRequestEnum;
import com.telnodex.mykey.definition.RefStateReservationEnum;
import com.telnodex.mykey.utils.EntityUtil;
import com.telnodex.profile.model.impl.IReservation;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.helper.MobytVoBuilder;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.parser.utils.DateUtil;

import java.util.HashMap;
import java.util.List;

public class Reservation {

	/**
	 * Separator written after each address part in formatAddress.
	 */
	private static final char ENDLINE = '\n';
	/**
	 * Each id is used both to read (getFieldById) and to write (addContent), so changing one value
	 * changes both directions at once.
	 */
	private static final int FIELD_CONFIRMATION_NUMBER = 27606;
	private static final int FIELD_RESERVATION_NUMBER = 27608;
	private static final int FIELD_MOBILE_KEY_STATUS = 27632;
	private static final int FIELD_MOBILE_KEY_REQUEST_STATUS = 27866;
	private static final int FIELD_DATE_ARRIVAL = 27628;
	private static final int FIELD_DATE_DEPARTURE = 27630;
	private static final int FIELD_NIGHTS = 27638;
	private static final int FIELD_STATUS = 27640;
	private static final int FIELD_RESORT_ID = 27610;
	private static final int FIELD_KEYSYSTEM = 27634;
	private static final int FIELD_ROOM_NUMBER = 27636;

	private static final int FIELD_RESORT_NAME = 27614;
	private static final int FIELD_RESORT_ADDRESS = 27620;
	private static final int FIELD_RESORT_HOUR_CHECKIN = 27616;
	private static final int FIELD_RESORT_HOUR_CHECKOUT = 27618;
	private static final int FIELD_RESORT_PHONE = 27624;

	private static final int FIELD_RESORT_LOGO = 27612;
	private static final int FIELD_RESORT_IMAGE = 27626;
	private static final int FIELD_RESORT_LOGO_UNLOCK = 27844;

	private static final int FIELD_RESORT_EMAIL = 27820;
	private static final int FIELD_RESORT_WEBSITE = 27822;

	private static final int FIELD_RESORT_LATLNG = 27654;

	private static final int FIELD_NIGHT_LABEL = 27846;

	/**
	 * Source for every instance getter; set only in the constructor.
	 */
	private final EntityContentAccessorFacade entity;

	private static final String TAG = "Reservation";
	/**
	 * Resort id matched in the image switches to pick resort-specific images instead of the
	 * defaults.
	 */
	public static final String HOTEL_ALCATEL_SAINTEXUPERY = "S01824";

	public Reservation(EntityContentAccessorFacade entity) {
		this.entity = entity;
	}

	/**
	 * The cast throws ClassCastException if the value stored under this id is not a String.
	 */
	public String getConfirmationNumber() {
		return (String) entity.getFieldById(FIELD_CONFIRMATION_NUMBER);
	}

	public String getReservationNumber() {
		return (String) entity.getFieldById(FIELD_RESERVATION_NUMBER);
	}

	/**
	 * Goes through EntityUtil.getValueForReferenciel rather than a plain cast, like the other
	 * reference-state getters below.
	 */
	public String getMobileKeyStatus() {
		return EntityUtil.getValueForReferenciel(entity, FIELD_MOBILE_KEY_STATUS);
	}

	public String getMobileKeyRequestStatus() {
		return EntityUtil.getValueForReferenciel(entity, FIELD_MOBILE_KEY_REQUEST_STATUS);
	}

	public String getStatus() {
		return EntityUtil.getValueForReferenciel(entity, FIELD_STATUS);
	}

	/**
	 * A null reservation yields null without touching the builder. Otherwise reservation fields
	 * are always added, and enums are converted to reference names first.
	 */
	public static MobytVo buildMobytByReservation(IReservation reservation) {
		MobytVo mobyt = null;
		if (reservation == null) {

			return mobyt;
		}
		MobytVoBuilder msgBuilder = new MobytVoBuilder();
		msgBuilder.addContent(FIELD_CONFIRMATION_NUMBER, reservation.getConfirmationNumber()).addContent(FIELD_RESERVATION_NUMBER, reservation.getReservationNumber())
				.addContent(FIELD_MOBILE_KEY_REQUEST_STATUS, convertKeyRequestStatus(reservation.getKeyAvaibility()))
				.addContent(FIELD_MOBILE_KEY_STATUS, getMobileKeyStatus(reservation)).addContent(FIELD_DATE_ARRIVAL, DateUtil.formatDate(reservation.getDateArrival()))
				.addContent(FIELD_DATE_DEPARTURE, DateUtil.formatDate(reservation.getDateDeparture())).addContent(FIELD_NIGHTS, reservation.getNumberOfNights())
				.addContent(FIELD_STATUS, convertStatus(reservation.getReservationStatus())).addContent(FIELD_RESORT_ID, reservation.getResortId())
				.addContent(FIELD_KEYSYSTEM, reservation.getKeySystem()).addContent(FIELD_ROOM_NUMBER, reservation.getRoomNumber());

		// Without a resort, the message holds only the reservation fields above.
		IResort resort = reservation.getResort();
		if (resort != null) {
			// The night label formats count, plural suffix and city. For example, 3 nights in a
			// resort whose city is Lyon gives "3 nights in Lyon". 1 night with no address gives "1
			// night " with a trailing space.
			msgBuilder.addContent(FIELD_RESORT_NAME, resort.getResortName()).addContent(FIELD_RESORT_ADDRESS, formatAddress(resort.getAddress()))
					.addContent(FIELD_RESORT_HOUR_CHECKIN, resort.getDateCheckin()).addContent(FIELD_RESORT_HOUR_CHECKOUT, resort.getDateCheckout())
					.addContent(FIELD_RESORT_EMAIL, resort.getEmail()).addContent(FIELD_RESORT_IMAGE, resort.getImage())
					.addContent(FIELD_RESORT_LATLNG, resort.getLatitude() + "," + resort.getLongitude()).addContent(FIELD_RESORT_PHONE, resort.getPhone())
					.addContent(FIELD_RESORT_LOGO, getLogoImage(resort.getResortId())).addContent(FIELD_RESORT_IMAGE, getHotelImage(resort.getResortId()))
					.addContent(FIELD_RESORT_WEBSITE, resort.getWebsite()).addContent(FIELD_RESORT_LOGO_UNLOCK, getLogoUnlockImage(resort.getResortId()))
					.addContent(FIELD_NIGHT_LABEL, String.format("%s night%s %s", reservation.getNumberOfNights(), reservation.getNumberOfNights() > 1 ? "s" : "", resort.getAddress() != null ? "in " + resort.getAddress().getCity() : ""));

		}

		// Builds whatever content was added, with or without the resort block.
		return msgBuilder.build();
	}

	/**
	 * The constant resort id gets its own logo; every other id shares one default image.
	 */
	private static String getLogoImage(String resortId) {
		switch (resortId) {
		case HOTEL_ALCATEL_SAINTEXUPERY:
			return getImageUrl("3b81490fb3d32fb8b77337df9fa6e5f5");
		default:
			return getImageUrl("d01fa1fc00650332fe1c07e255250acb");
		}

	}

	/**
	 * For the constant resort this returns the same image id as getLogoImage.
	 */
	private static String getLogoUnlockImage(String resortId) {
		switch (resortId) {
		case HOTEL_ALCATEL_SAINTEXUPERY:
			return getImageUrl("3b81490fb3d32fb8b77337df9fa6e5f5");
		default:
			return getImageUrl("00a4d84f9df77583d5eebe6a4353f090");
		}
	}

	// Unknown resorts fall back to the default hotel image
	private static String getHotelImage(String resortId) {
		switch (resortId) {
		case "S01629":
			return getImageUrl("c40aa39cc9d7b8c5711b6cbb6c30a279");
		case HOTEL_ALCATEL_SAINTEXUPERY:
			return getImageUrl("bf7fefe2902bea6a1fde1e4a427bf7cb");
		case "S01630":
			return getImageUrl("2c9c51850ce4af55ef5f99d207497a39");
		case "S01631":
			return getImageUrl("812a2042dfea40c5e89b79b8ff718542");
		// S01632 falls through to default, so it and any unlisted id share one image.
		case "S01632":
		default:
			return getImageUrl("a7b4b2c45eac663a80ef76cc1cf78a3e");
		}
	}

	/**
	 * Shared by the message builder and countMobileKey, so both see the same converted key status.
	 */
	private static String getMobileKeyStatus(IReservation reservation) {
		return convertKeyStatus(ReservationUtils.getCurrentKeyStatus(reservation));

	}

	/**
	 * Appends the id to a fixed base path without encoding or checks.
	 */
	private static String getImageUrl(String uid) {
		return "http://img-eu.images.example/images/09/31/" + uid;
	}

	/**
	 * A null address gives "". Otherwise each non-null part is followed by a newline, so a
	 * city-only address "Paris" gives "Paris\n".
	 */
	private static String formatAddress(IAddress address) {
		String ret = "";
		if (address != null) {
			StringBuilder sb = new StringBuilder();
			if (address.getCompanyName() != null) {
				sb.append(address.getCompanyName()).append(ENDLINE);
			}
			if (address.getAddressLines() != null) {
				for (String line : address.getAddressLines()) {
					sb.append(line).append(ENDLINE);
				}
			}
			if (address.getPostalCode() != null) {
				sb.append(address.getPostalCode()).append(ENDLINE);
			}
			if (address.getCity() != null) {
				sb.append(address.getCity()).append(ENDLINE);
			}
			if (address.getCountryName() != null) {
				sb.append(address.getCountryName()).append(ENDLINE);
			}
			ret = sb.toString();
		}
		return ret;
	}

	/**
	 * Only IN_HOUSE and BOOKED map to a name; every other status returns null, which is then
	 * passed to addContent.
	 */
	private static String convertStatus(ReservationStatus status) {
		String ret = null;

		switch (status) {
		case IN_HOUSE:
			ret = RefStateReservationEnum.InHouse.name();
			break;
		case BOOKED:
			ret = RefStateReservationEnum.Booked.name();
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * ISSUED and REQUESTED both become WAITING. A null status, or one not listed, returns null.
	 */
	private static String convertKeyStatus(KeyStatusEnum keyStatus) {
		String ret = null;
		Log.d(TAG, "convertKeyStatus:" + keyStatus);
		if (keyStatus != null) {
			switch (keyStatus) {
			case DELIVERED:
				ret = RefStateKeyEnum.DONE.name();
				break;
			case ISSUED:
			case REQUESTED:
				ret = RefStateKeyEnum.WAITING.name();
				break;
			case FAILED:
				ret = RefStateKeyEnum.ERROR.name();
				break;
			case EXPIRED:
				ret = RefStateKeyEnum.EXPIRED.name();
				break;
			}
		}
		return ret;
	}

	/**
	 * Null and unlisted values fall through to NOT_SUPPORTED, so this never returns null.
	 */
	private static String convertKeyRequestStatus(KeyAvaibilityEnum keyReqStatus) {
		Log.d(TAG, "convertKeyRequestStatus:" + keyReqStatus);
		if (keyReqStatus != null) {
			switch (keyReqStatus) {
			case AVAILABLE:
				return RefStateKeyRequestEnum.AVAILABLE.name();
			case NOT_READY:
				return RefStateKeyRequestEnum.NOT_READY.name();
			case NOT_SUPPORTED:
				return RefStateKeyRequestEnum.NOT_SUPPORTED.name();
			}
		}
		return RefStateKeyRequestEnum.NOT_SUPPORTED.name();
	}

	/**
	 * A null list returns null, not an empty map. Null entries are skipped because their build
	 * returns null. A repeated reservation number keeps only the last message put.
	 */
	public static HashMap<String, MobytVo> buildMobytByReservations(List<? extends IReservation> reservations) {

		HashMap<String, MobytVo> maps = null;
		if (reservations != null) {
			maps = new HashMap<String, MobytVo>();

		} else {
			return maps;
		}

		MobytVo mobyt;
		for (IReservation reservation : reservations) {
			mobyt = buildMobytByReservation(reservation);
			if (mobyt != null) {
				Log.d(TAG, "json:" + mobyt.getJSON().toString());
				maps.put(reservation.getReservationNumber(), mobyt);
			}
		}
		return maps;
	}

	/**
	 * A null list counts 0. Only keys whose status converts to DONE, that is DELIVERED, are
	 * counted.
	 */
	public static int countMobileKey(List<? extends IReservation> reservations) {

		int cpt = 0;
		if (reservations == null) {
			return cpt;
		}
		String status;
		for (IReservation reservation : reservations) {
			status = getMobileKeyStatus(reservation);
			if (RefStateKeyEnum.DONE.name().equals(status)) {
				cpt++;
			}
		}
		return cpt;
	}

}

/*
 * Reservation as returned by the API. Gson reads it with the hotel, guest and mobile key list
 * nested as ResortJson, GuestJson and MobileKeyDataJson objects. Most getters return their field
 * directly. getResortId and getEmail instead reach into nested objects and give null when a level
 * is absent. Gson maps status and key availability onto enums. No field is checked against
 * another, for example nights against the arrival and departure dates.
 */
package com.telnodex.ana.model.impl;

import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.IResort;
import com.telnodex.ana.model.enums.KeyAvaibilityEnum;
import com.telnodex.ana.model.enums.ReservationStatus;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ReservationJson implements IApiReservation {

    @SerializedName("id")
    @Expose
    private String mId;

    @SerializedName("confirmationNumber")
    @Expose
    private String mConfirmationNumber;

    /**
     * Boxed Integer, so a missing nrOfNights stays null rather than 0.
     */
    @SerializedName("nrOfNights")
    @Expose
    private Integer mNumberOfNights;

    @SerializedName("departureDate")
    @Expose
    private Date mDateDeparture;

    @SerializedName("arrivalDate")
    @Expose
    private Date mDateArrival;

    @SerializedName("status")
    @Expose
    private ReservationStatus mReservationStatus;

    @SerializedName("language")
    @Expose
    private String mLanguage;

    @SerializedName("roomNumber")
    @Expose
    private String mRoomNumber;

    @SerializedName("mobileKeyAvailability")
    @Expose
    private KeyAvaibilityEnum mKeyAvaibilityEnum;

    /**
     * Holds the mobileKeyProvider text that getKeySystem returns.
     */
    @SerializedName("mobileKeyProvider")
    @Expose
    private String mKeySystems;


    @SerializedName("reservationNumber")
    @Expose
    private String mReservationNumber;

    @SerializedName("hotel")
    @Expose
    private ResortJson mResort;


    @SerializedName("guest")
    @Expose
    private GuestJson mGuest;

    @SerializedName("mobileKeys")
    @Expose
    private List<MobileKeyDataJson> mMobileKeyData;


    /**
     * Returns the JSON id field, which is separate from the confirmation number and the
     * reservation number.
     */
    @Override
    public String getReservationId() {
        return mId;
    }

    @Override
    public String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    @Override
    public String getReservationNumber() {
        return mReservationNumber;
    }

    /**
     * Null when the hotel object is missing; otherwise it is the nested hotel's id.
     */
    @Override
    public String getResortId() {
        return mResort != null ? mResort.getResortId() : null;
    }

    @Override
    public IResort getResort() {
        return mResort;
    }

    @Override
    public Date getDateArrival() {
        return mDateArrival;
    }

    @Override
    public Date getDateDeparture() {
        return mDateDeparture;
    }

    @Override
    public KeyAvaibilityEnum getKeyAvaibility() {
        return mKeyAvaibilityEnum;
    }

    @Override
    public String getKeySystem() {
        return mKeySystems;
    }

    @Override
    public String getRoomNumber() {
        return mRoomNumber;
    }


    @Override
    public Integer getNumberOfNights() {
        return mNumberOfNights;
    }

    @Override
    public ReservationStatus getReservationStatus() {
        return mReservationStatus;
    }

    @Override
    public String getEmail() {
        // Uses only the first guest email. Returns null if there is no guest, no email list or an
        // empty list. Each list element must implement IEmail, or the cast throws
        // ClassCastException.
        return mGuest != null && mGuest.getEmails() != null && mGuest.getEmails().size() > 0 ? ((IEmail) mGuest.getEmails().get(0)).getEmail() : null;
    }


    @Override
    public List<MobileKeyDataJson> getMobileKeyData() {
        // Returns the list itself, not a copy, so a status change made through setMobileKeyStatus
        // on an entry is seen by later readers of this reservation. Null when the JSON had no
        // mobileKeys.
        return mMobileKeyData;
    }
}

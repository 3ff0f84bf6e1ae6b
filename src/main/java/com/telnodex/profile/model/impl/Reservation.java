/*
 * Holds one booking read from JSON by Gson under upper-case keys, including its resort and
 * per-device mobile key data. It can be filled from another IApiReservation, which copies the
 * resort into a new Resort rather than sharing it. It resolves the key status for a given key
 * system by matching the key data against the current mobile held by the StandardProfile
 * singleton, so that status depends on shared global state as well as on this object.
 */
package com.telnodex.profile.model.impl;

import com.telnodex.ana.model.IApiMobile;
import com.telnodex.ana.model.IApiReservation;
import com.telnodex.ana.model.IResort;
import com.telnodex.ana.model.enums.KeyAvaibilityEnum;
import com.telnodex.ana.model.enums.KeyStatusEnum;
import com.telnodex.ana.model.enums.ReservationStatus;
import com.telnodex.ana.model.impl.MobileKeyDataJson;
import com.telnodex.profile.service.StandardProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Reservation implements IReservation {

    @SerializedName("RES_ID")
    @Expose
    private java.lang.String mId;
    @SerializedName("EMAIL")
    @Expose
    private java.lang.String mEmail;
    @SerializedName("CONFIRMATION_NUMBER")
    @Expose
    private java.lang.String mConfirmationNumber;
    @SerializedName("RESERVATION_NUMBER")
    @Expose
    private java.lang.String mReservationNumber;
    @SerializedName("RESORT_ID")
    @Expose
    private java.lang.String mResortId;
    @SerializedName("RESORT")
    @Expose
    private Resort mResort;
    @SerializedName("ARRIVAL")
    @Expose
    private Date mDateArrival;
    @SerializedName("DEPARTURE")
    @Expose
    private Date mDateDeparture;
    @SerializedName("STATUS")
    @Expose
    private ReservationStatus mReservationStatus;
    /**
     * Boxed Integer, so a missing NIGHTS key leaves it null rather than zero.
     */
    @SerializedName("NIGHTS")
    @Expose
    private Integer mNumberOfNights;
    @SerializedName("ROOM_NUMBER")
    @Expose
    private java.lang.String mRoomNumber;
    @SerializedName("KEYS_SYSTEM")
    @Expose
    private java.lang.String mKeySystems;
    @SerializedName("KEY_STATUS")
    @Expose
    private KeyAvaibilityEnum mKeyAvaibilityEnum;
    /**
     * One entry per device and key provider; getKeyStatus searches these entries by device name
     * and provider endpoint id.
     */
    @SerializedName("KEY_DATAS")
    @Expose
    private List<MobileKeyDataJson> mMobileKeyData;

    /**
     * Copies every field from the given reservation. The resort is wrapped in a new Resort, so its
     * address and key settings become local copies, while the key data list is taken by reference.
     */
    public void updateWithReservation( IApiReservation reservation) {
        mId =  reservation.getReservationId();
        mConfirmationNumber = reservation.getConfirmationNumber();
        mReservationNumber = reservation.getReservationNumber();
        mResortId = reservation.getResortId();
        mResort = new Resort( reservation.getResort() );
        mDateArrival = reservation.getDateArrival();
        mDateDeparture = reservation.getDateDeparture();
        mReservationStatus = reservation.getReservationStatus();
        mNumberOfNights = reservation.getNumberOfNights();
        mRoomNumber =  reservation.getRoomNumber();
        mKeySystems = reservation.getKeySystem();
        mKeyAvaibilityEnum = reservation.getKeyAvaibility();
        mMobileKeyData = reservation.getMobileKeyData();
        mEmail = reservation.getEmail();
    }

    @Override
    public java.lang.String getReservationId() {
        return mId;
    }

    @Override
    public java.lang.String getConfirmationNumber() {
        return mConfirmationNumber;
    }

    @Override
    public java.lang.String getReservationNumber() {
        return mReservationNumber;
    }

    @Override
    public java.lang.String getResortId() {
        return mResortId;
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
    public java.lang.String getKeySystem() {
        return mKeySystems;
    }

    @Override
    public java.lang.String getRoomNumber() {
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
    public java.lang.String getEmail() {
        return mEmail;
    }

    @Override
    public List<MobileKeyDataJson> getMobileKeyData() {
        return mMobileKeyData;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.mConfirmationNumber = confirmationNumber;
    }

    public void setReservationNumber(String reservationNumber) {
        this.mReservationNumber = reservationNumber;
    }

    public void setResortId(String resortId) {
        this.mResortId = resortId;
    }

    /**
     * Stores a Resort copy of the given resort rather than the object itself, because the field is
     * typed as the concrete Resort that Gson serializes.
     */
    public void setResort(IResort resort) {
        this.mResort = new Resort( resort );
    }

    public void setDateArrival(Date dateArrival) {
        this.mDateArrival = dateArrival;
    }

    public void setDateDeparture(Date dateDeparture) {
        this.mDateDeparture = dateDeparture;
    }

    public void setReservationStatus(ReservationStatus reservationStatus) {
        this.mReservationStatus = reservationStatus;
    }

    public void setNumberOfNights(Integer numberOfNights) {
        this.mNumberOfNights = numberOfNights;
    }

    public void setRoomNumber(java.lang.String roomNumber) {
        this.mRoomNumber = roomNumber;
    }

    public void setKeySystems(java.lang.String keySystems) {
        this.mKeySystems = keySystems;
    }

    /**
     * Despite the setter's name, this stores the key availability value returned by
     * getKeyAvaibility, not the per-device status computed by getKeyStatus.
     */
    public void setKeyStatus(KeyAvaibilityEnum keyAvaibility) {
        mKeyAvaibilityEnum = keyAvaibility;
    }

    /**
     * Gives NONE when there is no key data, no current mobile, or the current mobile has no id.
     * Otherwise it gives the status of the last entry whose device name equals the current
     * mobile's name and whose endpoint id equals keySystem, or null when no entry matches. For
     * example, with entries (phone, X, S1) and (phone, Y, S2), a current mobile named phone and
     * keySystem Y, the result is S2.
     */
    @Override
    public KeyStatusEnum getKeyStatus(String keySystem) {
        IApiMobile mobile = StandardProfile.getInstance().getCurrentMobile();
        KeyStatusEnum statusEnum;

        if ( getMobileKeyData() != null && mobile != null && mobile.getMobileId() != null ) {
            statusEnum = null;
            // The loop does not stop at the first match, so when several entries match, the later
            // one in the list wins.
            for ( MobileKeyDataJson keyDataJson : getMobileKeyData() ) {
                if (  keyDataJson.getDeviceName().equals( mobile.getMobileName() )
                    &&  keyDataJson.getProviderEndpointId().equals( keySystem ) ) {
                    statusEnum = keyDataJson.getMobileKeyStatus();
                }
            }
        } else {
            statusEnum = KeyStatusEnum.NONE;
        }
        return statusEnum;
    }
}

/*
 * Wrapper matching a JSON body whose LIST key holds an array of Reservation objects; reading the
 * items filters out bookings that have already ended.
 */
package com.telnodex.profile.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReservationList {

    @SerializedName("LIST")
    @Expose
    private List<Reservation> mItems;

    public ReservationList( List<Reservation> items){
        mItems = items;
    }

    /**
     * Builds a new list on every call, keeping only reservations whose departure is strictly after
     * the current time. A null departure is excluded. For example, a stay that departed yesterday
     * drops out, while one departing tomorrow stays. Because the clock is read on each call, the
     * same object can return fewer items later; the stored list itself is never modified.
     */
    public List<? extends IReservation> getItems(){
        List<Reservation> currentReservations = new ArrayList<>();
        for( Reservation reservation : mItems ){
            if( reservation.getDateDeparture() != null
                && reservation.getDateDeparture().after( new Date() ) ){
                currentReservations.add( reservation );
            }
        }

        return currentReservations;
    }


}

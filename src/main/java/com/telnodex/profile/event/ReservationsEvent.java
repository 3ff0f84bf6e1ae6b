/*
 * Pairs a reservation list with a refresh state, so whoever receives the event can tell a partial
 * result marked LOADING from a finished one marked DONE; both values are stored exactly as passed
 * in.
 */
package com.telnodex.profile.event;

import com.telnodex.profile.model.impl.IReservation;

import java.util.List;

public class ReservationsEvent {

    List<? extends IReservation> mReservationList;
    private final RefreshReservationState mState;

    public ReservationsEvent( List<? extends IReservation> reservations, RefreshReservationState state ) {
        mReservationList = reservations;
        mState = state;
    }

    public List<? extends IReservation> getReservationList() {
        return mReservationList;
    }

    public RefreshReservationState getState() {
        return mState;
    }

    public enum RefreshReservationState{
        LOADING,
        DONE
    }
}

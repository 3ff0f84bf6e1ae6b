/*
 * Mutable IKey holder whose fields are set only by updateWithKey, which copies every value another
 * IKey exposes. Until that call, the reference fields are null and both flags are false, and each
 * getter returns exactly what the last copy stored.
 */
package ariane.keyhelper.model.impl;

import com.telnodex.ana.model.IKey;

import java.util.Date;

public class Key implements IKey {
    private String mRequestId;
    private String mType;
    private String mHotelId;
    private String mReservationNumber;
    /**
     * Both flags stay false until updateWithKey copies them.
     */
    private boolean mOverrideAll, mIsDelivered;
    private Date mDeliveredAt;

    /**
     * Overwrites all seven fields at once, so no value from an earlier key survives. The Date is
     * stored as the source returns it, with no clone here.
     */
    public void updateWithKey(IKey key) {
        mRequestId = key.getRequestId();
        mType = key.getType();
        mHotelId = key.getHotelId();
        mReservationNumber = key.getReservationNumber();
        mOverrideAll = key.isOverrideAll();
        mDeliveredAt = key.getDeliveredAt();
        mIsDelivered = key.isIsDelivered();
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getHotelId() {
        return mHotelId;
    }

    @Override
    public String getReservationNumber() {
        return mReservationNumber;
    }

    @Override
    public boolean isOverrideAll() {
        return mOverrideAll;
    }

    @Override
    public Date getDeliveredAt() {
        return mDeliveredAt;
    }

    @Override
    public boolean isIsDelivered() {
        return mIsDelivered;
    }
}

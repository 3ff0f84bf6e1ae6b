package com.zenravel.client.android.mobyk.object.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

/**
 * Small utility class to save a programs dimension.
 */
public class CustomDimension<F extends Integer, S extends String> extends Pair<F, S> implements Parcelable {

    public static final Creator<CustomDimension> CREATOR = new Creator<CustomDimension>() {

        @Override
        public CustomDimension createFromParcel(Parcel in) {
            return new CustomDimension(in);
        }

        @Override
        public CustomDimension[] newArray(int size) {
            return new CustomDimension[size];
        }

    };

    /**
     * Constructor for a Pair. If either are null then equals() and hashCode() for this
     * object will throw a NullPointerException.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public CustomDimension(F first, S second) {
        super(first, second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is the int, then the string. The private Parcel constructor must read them in that
     * same order. A null first fails here on unboxing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(first);
        dest.writeString(second);
    }

    /**
     * Reads back in the order writeToParcel wrote: the int first, then the string.
     */
    private CustomDimension(Parcel in) {
        super((F) new Integer(in.readInt()), (S) in.readString());
    }
}

/*
 * Applies optional minimum and maximum bounds to a DatePicker by converting each non-null
 * DateValueParcel to epoch milliseconds; a null bound leaves that limit as it was.
 */
package com.zenravel.core.ui.utils;

import android.widget.DatePicker;

import com.zenravel.core.ui.accessory.parcel.DateValueParcel;

public class CompatibilityUtils {

	public static void datePickerSetMinMaxDate(DatePicker datePicker, DateValueParcel minValue, DateValueParcel maxValue) {
		if (minValue != null) {
			datePicker.setMinDate(minValue.getGregorianCalendar().getTimeInMillis());
		}
		if (maxValue != null) {
			datePicker.setMaxDate(maxValue.getGregorianCalendar().getTimeInMillis());
		}
	}

}

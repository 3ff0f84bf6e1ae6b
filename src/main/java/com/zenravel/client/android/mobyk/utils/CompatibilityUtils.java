/*
 * Chooses between newer and older Android APIs by the running SDK level for view backgrounds,
 * removing layout listeners, image alpha and notifications. It also holds a date picker listener
 * that keeps picked dates within optional bounds on devices below API 11. Each method checks
 * Build.VERSION.SDK_INT at call time, so the deprecated call is only reached on old releases.
 */
package com.zenravel.client.android.mobyk.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ImageView;

import java.util.Calendar;

public class CompatibilityUtils {

    // ######################
    // # Drawable
    // ######################
    @SuppressLint("NewApi")
    public static void setDrawable(View layout, Drawable icon) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable, which has
        // the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackground(icon);
        } else {
            layout.setBackgroundDrawable(icon);
        }
    }

    @SuppressLint("NewApi")
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The removal method was renamed in API 16; both names remove the same listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Uses setImageAlpha from API level 16, setAlpha below.
     */
    @SuppressLint("NewApi")
    public static void setImageAlpha(ImageView view,int alpha){
        // Both calls take alpha from 0, fully transparent, to 255, fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setImageAlpha(alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * Builds a notification with the API available on the running version (16 / 11 / older).
     */
    @SuppressLint("NewApi")
    public static Notification buildNotification(Context context, int iconRes, String title, long when) {
        // The API 11 check, HONEYCOMB, must come after the API 16 check, because build()
        // does not exist before API 16 and those versions need getNotification().
        Notification result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = new Notification.Builder(context)
                    .setSmallIcon(iconRes)
                    .setTicker(title)
                    .setWhen(when)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder mNotifyBuilder = new Notification.Builder(context)
                    .setSmallIcon(iconRes)
                    .setTicker(title)
                    .setWhen(when);

            result = mNotifyBuilder.getNotification();
        } else {
            // Before API 11 the constructor form is used, and it is given the current time instead
            // of the when argument.
            result = new Notification(iconRes, title, System.currentTimeMillis());
        }
        return result;
    }

    /**
     * Keeps the picker within the bounds given at construction: a date after the max resets the
     * picker to the max, and a date before the min resets it to the min. Either bound may be null,
     * which leaves that side open.
     */
    public static class MinMaxDateChangedListener implements DatePicker.OnDateChangedListener {
        private Calendar maxCalendar;

        /**
         * The bound parts are kept from the constructor so the picker can be reset without reading
         * the calendars again; they stay 0 when the matching bound is null.
         */
        int maxYear;

        int maxMonth;

        int maxDay;

        private Calendar minCalendar;

        int minYear;

        int minMonth;

        int minDay;

        public MinMaxDateChangedListener(Calendar minCal, Calendar maxCal) {
            maxCalendar = maxCal;
            if (maxCal != null) {
                maxYear = maxCal.get(Calendar.YEAR);
                maxMonth = maxCal.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, the same month form that DatePicker.init takes.
                maxDay = maxCal.get(Calendar.DATE);
            }

            minCalendar = minCal;
            if (minCal != null) {
                minYear = minCal.get(Calendar.YEAR);
                minMonth = minCal.get(Calendar.MONTH);
                minDay = minCal.get(Calendar.DATE);
            }
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month,
                                  int dayOfMonth) {
            // Acts only below API 11; on newer versions this listener leaves the date unchanged.
            if (Build.VERSION.SDK_INT < 11) {

                Calendar newDate = Calendar.getInstance();
                // newDate keeps the current time of day, so each bound comparison includes hours,
                // and picking a bound's own day can still cause a reset to that same day.
                newDate.set(year, month, dayOfMonth);
                if (maxCalendar != null && maxCalendar.before(newDate)) {
                    // init sets the date again and passes this listener back, so later changes are
                    // still kept within the bounds.
                    view.init(maxYear, maxMonth, maxDay, this);
                }
                if (minCalendar != null && minCalendar.after(newDate)) {
                    view.init(minYear, minMonth, minDay, this);
                }
            }
        }

    }

}

package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.support.v7.app.AlertDialog;

import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.core.ui.accessory.ComboBoxAccessoryActivity;
import com.zenravel.core.ui.accessory.DatePickerAccessoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /** Taps the row and starts the picker it asked for. */
    private static <T extends Activity> T pick(MyKeyActivity activity, String row, Class<T> pickerClass) {
        android.view.ViewGroup rowView = activity.getBodyModule().findViewWithTag(row);
        rowView.getChildAt(rowView.getChildCount() - 1).performClick(); // the row's click zone, on top
        AppHost.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pickerClass.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(pickerClass, started.intent).setup().get();
    }

    private static void returnResult(MyKeyActivity activity, Activity picker) {
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        Intent request = new Intent(activity, picker.getClass());
        shadowOf(activity).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        AppHost.idle();
    }

    @Test
    public void comboBoxAndDatePickerRowsGetTheChoiceMadeInTheirPicker() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.putPlaces(activity, new String[]{"Harbour", "43.2965,5.3698"}, new String[]{"Old town", "43.2990,5.3650"});
        UiScreens.tap(activity, "ui_go_form");

        ComboBoxAccessoryActivity combo = pick(activity, "ui_place", ComboBoxAccessoryActivity.class);
        ListView list = (ListView) find(combo.getWindow().getDecorView(), ListView.class);
        android.view.View oldTown = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View cell = list.getAdapter().getView(i, null, list);
            if (AppHost.texts(cell).contains("Old town")) {
                oldTown = cell;
            }
        }
        oldTown.performClick();
        returnResult(activity, combo);
        assertTrue(AppHost.texts(activity.getBodyModule().findViewWithTag("ui_place")).contains("Old town"));

        DatePickerAccessoryActivity dates = pick(activity, "ui_arrival", DatePickerAccessoryActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(com.zenravel.mobyk.R.id.dialog_datePicker)).updateDate(2027, 2, 14);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        returnResult(activity, dates);
        assertTrue(AppHost.texts(activity.getBodyModule().findViewWithTag("ui_arrival")).toString(),
                AppHost.texts(activity.getBodyModule().findViewWithTag("ui_arrival")).contains("03/14/2027"));
    }

    private static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

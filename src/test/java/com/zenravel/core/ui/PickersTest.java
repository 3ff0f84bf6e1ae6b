/*
 * Exercises form rows that pass their value to a picker activity and take back its result. pick
 * clicks a row's topmost child, reads the intent Robolectric recorded for the result request and
 * builds that picker from it. Each test then acts inside the picker, and returnResult feeds the
 * picker's result code and intent back to the form activity. The tests cover the combo box (a real
 * choice and the "all" row), the date picker and the localisation map. The geocoders' answers are
 * seeded through their Robolectric shadows by reflection.
 */
package com.zenravel.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.telnodex.mykey.AppHost;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.core.ui.accessory.ComboBoxAccessoryActivity;
import com.zenravel.core.ui.accessory.DatePickerAccessoryActivity;
import com.zenravel.core.ui.accessory.LocalisationAccessoryActivity;
import com.zenravel.core.ui.view.element.LocalisationElementView;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Rule
    public final UiScreens.Servers servers = new UiScreens.Servers();

    /** Taps the row and starts the picker it asked for. */
    private static <T extends Activity> T pick(MyKeyActivity activity, String row, Class<T> pickerClass) {
        // The tag is looked up under the body module, and the found view is used as a ViewGroup,
        // so the tag must sit on the row container.
        android.view.ViewGroup rowView = activity.getBodyModule().findViewWithTag(row);
        rowView.getChildAt(rowView.getChildCount() - 1).performClick(); // the row's click zone, on top
        AppHost.idle();
        // Robolectric queues activities started for a result instead of launching them, so this
        // takes the next one. Asserting its class catches a row that opened a different picker.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pickerClass.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(pickerClass, started.intent).setup().get();
    }

    /**
     * Only a finished picker has a final result, hence the first assertion. The request intent is
     * rebuilt from the picker's class alone and given to receiveResult, which Robolectric uses to
     * look up the pending request, so the form's onActivityResult gets the picker's code and data.
     */
    private static void returnResult(MyKeyActivity activity, Activity picker) {
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        Intent request = new Intent(activity, picker.getClass());
        shadowOf(activity).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        AppHost.idle();
    }

    /** Opens the form screen once its places list has loaded. */
    private static MyKeyActivity openFormWithPlaces() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_form");
        IContextContentAccessor context = activity.getContextAccessor();
        // The places reach the context from the platform on a network thread, so the variable is
        // polled until it is non-null rather than read once.
        assertTrue(UiScreens.await(() -> context.getValueInVariable(context.getVariableDefinitionByPath("/context/ui_places")) != null));
        return activity;
    }

    @Test
    public void comboBoxAndDatePickerRowsGetTheChoiceMadeInTheirPicker() {
        MyKeyActivity activity = openFormWithPlaces();

        ComboBoxAccessoryActivity combo = pick(activity, "ui_place", ComboBoxAccessoryActivity.class);
        // This find is the class's own untyped search, hence the cast to ListView.
        ListView list = (ListView) find(combo.getWindow().getDecorView(), ListView.class);
        android.view.View oldTown = null;
        // Each adapter position is bound into a new cell through getView with no convertView, so
        // no layout pass is needed. The last cell whose texts mention Old town is kept.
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
        // The row's texts are passed as the failure message, so a mismatch shows what the row
        // displayed instead.
        assertTrue(AppHost.texts(activity.getBodyModule().findViewWithTag("ui_arrival")).toString(),
                AppHost.texts(activity.getBodyModule().findViewWithTag("ui_arrival")).contains("03/14/2027"));
    }

    @Test
    public void comboBoxRowIsEmptiedWhenTheAllRowIsPicked() {
        MyKeyActivity activity = openFormWithPlaces();
        ComboBoxAccessoryActivity combo = pick(activity, "ui_place", ComboBoxAccessoryActivity.class);
        ListView list = (ListView) find(combo.getWindow().getDecorView(), ListView.class);
        // Position 0 is the "all" row, so position 1 is the first real place. Its first text is
        // kept as the name the row should then show.
        android.view.View first = list.getAdapter().getView(1, null, list);
        String name = AppHost.texts(first).get(0);
        first.performClick();
        returnResult(activity, combo);
        assertTrue(AppHost.texts(activity.getBodyModule().findViewWithTag("ui_place")).contains(name));

        combo = pick(activity, "ui_place", ComboBoxAccessoryActivity.class);
        list = (ListView) find(combo.getWindow().getDecorView(), ListView.class);
        list.getAdapter().getView(0, null, list).performClick(); // the "all" row: no choice
        returnResult(activity, combo);
        // Picking the all row clears the choice, leaving "Place" as the row's only text.
        assertEquals(Collections.singletonList("Place"), AppHost.texts(activity.getBodyModule().findViewWithTag("ui_place")));
    }

    /**
     * Builds a one-line address in the French locale at the given coordinates, used as a
     * geocoder's seeded answer.
     */
    static Address address(String line, double lat, double lng) {
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /**
     * Reads the named geocoder field of owner by reflection and sets, on its Robolectric shadow,
     * the single address that reverse lookups through getFromLocation return. getDeclaredField
     * only searches owner's own class, not its superclasses.
     */
    static void geocodes(Object owner, String field, Address result) throws Exception {
        Field geocoder = owner.getClass().getDeclaredField(field);
        geocoder.setAccessible(true);
        ((ShadowGeocoder) Shadow.extract(geocoder.get(owner))).setFromLocation(Collections.singletonList(result));
    }

    @Test
    public void localisationRowGetsThePlaceChosenOnThePickersMap() throws Exception {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_form");
        LocalisationElementView row = activity.getBodyModule().findViewWithTag("ui_where");
        // The answer is seeded before the value is set, so any reverse lookup that setting the
        // value starts already gets this address.
        geocodes(row, "geoCoder", address("Quai du Port, Marseille", 43.2965, 5.3698));
        row.setValueContent("43.2965,5.3698");

        LocalisationAccessoryActivity picker = pick(activity, "ui_where", LocalisationAccessoryActivity.class);
        GoogleMap map = picker.getMap();
        // The picker's first marker starts at the row's stored position.
        assertEquals(new LatLng(43.2965, 5.3698), map.getMarkers().get(0).getPosition());
        // The picker holds its own geocoder, seeded separately with the address at the drag
        // target.
        geocodes(picker, "myGeocoder", address("Place de Lenche, Marseille", 43.2990, 5.3650));
        map.dragMarker(map.getMarkers().get(0), new LatLng(43.2990, 5.3650));
        View submit = null;
        // The submit button is identified by its displayed text among the window's touchable
        // views.
        for (View b : picker.getWindow().getDecorView().getTouchables()) {
            if (b instanceof Button && "SELECT THIS LOCATION".contentEquals(((Button) b).getText())) {
                submit = b;
            }
        }
        submit.performClick();
        returnResult(activity, picker);
        assertTrue(AppHost.texts(row).contains("Place de Lenche, Marseille"));
        // The stored value is written from the dragged position with trailing zeros dropped:
        // 43.2990, 5.3650 becomes 43.299,5.365.
        assertEquals("43.299,5.365", row.getContent(ElementContentTypeEnum.VALUE));
    }

    @Test
    public void localisationRowKeepsAStoredPlaceTheGeocoderNamesNoAddressFor() {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_form");
        LocalisationElementView row = activity.getBodyModule().findViewWithTag("ui_where");
        // No geocoder answer is seeded here, so the stored value must come back exactly as given.
        row.setValueContent("43.2965,5.3698");
        assertEquals("43.2965,5.3698", row.getContent(ElementContentTypeEnum.VALUE));
    }

    @Test
    public void localisationRowShowsAStoredPlaceAtOnceAndItsAddressOnceGeocoded() throws Exception {
        MyKeyActivity activity = UiScreens.openHome();
        UiScreens.tap(activity, "ui_go_form");
        LocalisationElementView row = activity.getBodyModule().findViewWithTag("ui_where");
        geocodes(row, "geoCoder", address("Quai du Port, Marseille", 43.2965, 5.3698));
        row.setValueContent("43.2965,5.3698");
        // The raw coordinates appear as soon as the value is set. The address only appears after
        // the geocoder answers, hence the wait.
        assertTrue(AppHost.texts(row).contains("43.2965,5.3698"));
        assertTrue(UiScreens.await(() -> AppHost.texts(row).contains("Quai du Port, Marseille")));
    }

    /**
     * Depth-first pre-order search that checks the view itself, then each child in order, and
     * returns null when nothing in the tree matches.
     */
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

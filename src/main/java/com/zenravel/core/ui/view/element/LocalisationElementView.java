/*
 * Keeps one geographic point as an Address and shows its first address line in a form row whose
 * values are picked in an accessory activity. drawElement parses the element's value path into a
 * LatLng and hands it to setSelectedLatLng, which shows the coordinates and then reverse-geocodes
 * them on a background thread. setSelected takes the accessory's result list and publishes a
 * user-changed-value event. actualPoint is the shared state: getActualValues hands it back to the
 * accessory, and getContent(VALUE) reports it as "lat,lng", or as an empty string when nothing is
 * set.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.form.LocalisationElementVo;
import com.zenravel.client.android.mobyk.utils.GeoUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.core.ui.accessory.LocalisationAccessoryActivity;
import com.zenravel.core.ui.view.element.accessory.AbstractAccessoryRowFormElementView;
import com.zenravel.plugin.path.parser.PathParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalisationElementView extends AbstractAccessoryRowFormElementView {

    private static final String TAG = "LocalisationElementView";

    /**
     * Built from the activity in the constructor and used only by the background lookup in
     * setSelectedLatLng.
     */
    Geocoder geoCoder;

    /**
     * Current selection, null when nothing is chosen; it may be a bare coordinate Address or one
     * returned by the geocoder.
     */
    private Address actualPoint;

    public LocalisationElementView(Context context) {
        super(context);
        throw new UnsupportedOperationException();
    }

    public LocalisationElementView(IMobyActivity mobyApplicationContext, LocalisationElementVo pElementVo) {
        super(mobyApplicationContext, pElementVo);

        this.geoCoder = new Geocoder(mobyApplicationContext.getActivity());

    }

    private LocalisationElementVo getLocalisationElementVo() {
        // Relies on the constructor having stored a LocalisationElementVo in elementVo.
        return (LocalisationElementVo) this.elementVo;
    }

    @Override
    public boolean containTag(String tag) {
        return "$ALL".equals(tag) || "$LOCALISATION".equals(tag) || getTags().contains(tag);

    }

    @Override
    public void drawElement() {
        // The superclass draw runs first, and the default location then replaces any current
        // value.
        super.drawElement();
        // Get default value set :
        selectDefaultLocation();
    }

    private void selectDefaultLocation() {

        PathParser contentValuePathParser = new PathParser(getMobyContext().getContentAccessor());
        contentValuePathParser.getContentAccessor().setLocales(getElementVo().getLocales());

        String defaultContent = null;
        if (getLocalisationElementVo().getValuePath() != null) {
            defaultContent = contentValuePathParser.parseStringContentPath(getLocalisationElementVo().getValuePath());
        }
        // With no value path, null is passed on; whenever this gives no LatLng, setSelectedLatLng
        // just clears the field.
        LatLng latLng = GeoUtils.getLatLng(defaultContent);
        setSelectedLatLng(latLng);

    }

    @Override
    public int getRequestCode() {
        return 0x43;
    }

    @Override
    public Class<?> getAccessoryActivityClass() {
        return LocalisationAccessoryActivity.class;
    }

    @Override
    public void setSelected(ArrayList<Parcelable> newValues) {
        // Three cases: a null list clears; a non-empty list takes only its first element and
        // ignores the rest; an empty list clears. A null first element sets actualPoint to null
        // but leaves the old text.
        if (newValues == null) {
            value.setText("");
            actualPoint = null;
        } else if (newValues.size() > 0) {
            actualPoint = (Address) newValues.get(0);
            if (actualPoint != null) {

                String addressText = "";
                // A null first address line shows as an empty field rather than the text "null".
                if ( actualPoint.getAddressLine(0) != null ) {
                    addressText = actualPoint.getAddressLine(0);
                }

                value.setText(addressText);
            }
        } else {
            actualPoint = null;
            value.setText("");
        }

        // Publication of change :
        final ElementEvent eventElement = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE.getValue(), this);

        final Map<String, Object> paramEvent = new HashMap<>();
        paramEvent.put("value", getContent(ElementContentTypeEnum.VALUE));
        getEventHandler().publish(eventElement, paramEvent);

    }

    @Override
    public ArrayList<Parcelable> getActualValues() {
        // Returns null rather than an empty list when nothing is selected.
        ArrayList<Parcelable> values = null;
        if (actualPoint != null) {
            values = new ArrayList<>();
            values.add(actualPoint);
        }
        return values;
    }

    public void setSelectedLatLng(final LatLng latLng) {
        // The field is cleared first, so a null LatLng ends with an empty field. The coordinates
        // themselves are kept and shown at once; the geocoder is asked off the main thread, and its
        // address replaces them while the row still holds that place. With no geocoder result or an
        // IOException, the coordinates stay.
        actualPoint = null;
        value.setText("");
        if (latLng != null) {
            final Address asked = new Address(Locale.getDefault());
            asked.setLatitude(latLng.latitude);
            asked.setLongitude(latLng.longitude);
            actualPoint = asked;
            value.setText(latLng.latitude + "," + latLng.longitude);
            new Thread(new Runnable() {
                @Override
                public void run() {
            try {

                // This is a blocking reverse-geocoder lookup that asks for at most one result.
                final List<Address> addresses = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0 && addresses.get(0) != null) {
                    // post moves the result onto the view's UI thread, and the identity check
                    // drops a result once a later call has replaced actualPoint.
                    post(new Runnable() {
                        @Override
                        public void run() {
                    if (actualPoint == asked) {
                        actualPoint = addresses.get(0);
                        String addressText = "";
                        if ( actualPoint.getAddressLine(0) != null ) {
                            addressText = actualPoint.getAddressLine(0);
                        }

                        value.setText(addressText);
                    }
                        }
                    });
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
                }
            }).start();

        }

    }

    public void setLocalisationContent(String defaultContent) {
        LatLng latLng = GeoUtils.getLatLng(defaultContent);
        setSelectedLatLng(latLng);
    }

    public String getLocalisationContent() {
        // For latitude 48.85 and longitude 2.35 this gives "48.85,2.35"; after geocoding, the
        // coordinates come from the geocoder's Address.
        return (actualPoint != null ? actualPoint.getLatitude() + "," + actualPoint.getLongitude() : "");
    }


    @Override
    public Object getContent(ElementContentTypeEnum property) {
        Object content = null;
        // Only VALUE has content; every other kind gives null.
        switch (property) {
            case VALUE:
                content = getLocalisationContent();
                break;
            default:
                break;
        }
        return content;
    }

    @Override
    public void resetContent(ElementContentTypeEnum contentTypeEnum) {
        setContent("", contentTypeEnum);
    }

    @Override
    public Object getDefaultContent() {
        return getContent (ElementContentTypeEnum.VALUE);
    }

    @Override
    public void setValueContent(Object content) {
        // A non-String is logged and ignored; null passes on to setLocalisationContent and ends
        // with an empty field if no LatLng results.
        if ((content != null) && ( ! String.class.isAssignableFrom(content.getClass())) ) {
            Log.e(TAG, "[setContent ] Content Type value must be a String");
        }
        else {
            final String defaultContent = (String) content;
            setLocalisationContent(defaultContent);
        }
    }

    @Override
    public void setDefaultContent(Object content) {
        // Default content is treated as the value, not the label.
        setContent(content, ElementContentTypeEnum.VALUE);
    }

}

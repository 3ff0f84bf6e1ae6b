/*
 * Represents one user action as a JSONObject that can be passed between Android components as a
 * Parcelable. Built from an ActionVo, it gets a fresh random uid, the source action's uid, type
 * code, timestamp, view uid and origin element, plus filter values for search actions. Session
 * uid, action number, position and mobyt fields are added afterwards through the setters.
 * Parceling writes only the JSON text, and CREATOR parses it back into a new wrapping instance. A
 * JSONException in any step is printed, and the keys not yet written are left out.
 */
package com.zenravel.client.android.mobyk.object.tracking;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TrackingActionVo represente une action de l'utilisateur dans l'application.
 * 
 */
public class TrackingActionVo implements Parcelable {

    /**
     * Protected so that subclasses write into the same JSON and can reuse these key names.
     */
    protected static String actionUidField = "@actionUid";
    protected static String originActionUidField = "originActionUid";
    protected static String sessionUidField = "@sessionUid";
    protected static String actionNumberField = "@actionNumber";
    protected static String typeField = "type";
    protected static String dateField = "actionDate";
    protected static String moduleUidField = "moduleUid";
    protected static String mobytUidField = "mobytUid";
    protected static String mobytTitleField = "mobytTitle";
    protected static String originElementUidField = "originElementUid";
    protected static String positionField = "position";
    protected static String rowElementUidField = "rowElementUid";
    protected static String valueField = "value";
    protected static String searchFiltersField = "searchFilters";

    /**
     * Protected so that subclasses such as the share tracking add their own keys to this same
     * object.
     */
    protected JSONObject actionTracking;

    /**
     * @param action
     */
    public TrackingActionVo(ActionVo action) {
        actionTracking = new JSONObject();

        try {

            // action must be non-null; it is dereferenced before anything is written.
            String origineUid = action.getUid();

            // Every instance gets its own random uid, so tracking the same ActionVo twice yields
            // two distinct action uids that share one originActionUid.
            actionTracking.put(actionUidField, UUID.randomUUID().toString());
            actionTracking.put(originActionUidField, origineUid);

            // the tracking action type GO_TO_FOOTER_ITEM is tracked as GO_TO_MODULE
            int actionTypeNum = action.getType().getValue();
            if (actionTypeNum == ActionType.GO_TO_FOOTER_ITEM.getValue()) {
                actionTypeNum = ActionType.GO_TO_MODULE.getValue();
            }
            // The numeric type code is stored, not the enum name.
            actionTracking.put(typeField, actionTypeNum);
            // Epoch milliseconds at construction time, not at the time the action is sent.
            actionTracking.put(dateField, new Timestamp(new Date().getTime()).getTime());
            actionTracking.put(moduleUidField, action.getViewUid());
            actionTracking.put(originElementUidField, action.originElementUid);

            // FOR THE SEARCH_ACTION
            if (action.getType() == ActionType.SEARCH && action.getRequest().getForms() != null) {
                // the list of all search filters
                JSONArray jsonList = new JSONArray();
                // the details of each filter
                JSONObject detailValue;

                // Only each form's value is kept, one object per form in list order, so two forms
                // give [{"value":a},{"value":b}]. A null value makes put drop the key, which
                // leaves {} for that form.
                for (FormActionVo rowForm : action.getRequest().getForms()) {
                    // the object that contains the value of the filter
                    detailValue = new JSONObject();
                    detailValue.put(valueField, rowForm.value);

                    jsonList.put(detailValue);
                }

                // The key is absent for non-search actions and for searches whose forms list is
                // null.
                actionTracking.put(searchFiltersField, jsonList);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param savedJsonObject
     */
    public TrackingActionVo(JSONObject savedJsonObject) {
        // Wraps the given object by reference, so later setters change the caller's JSON too.
        actionTracking = savedJsonObject;
    }

    public void setSessionUid(String sessionUid) {
        try {
            actionTracking.put(sessionUidField, sessionUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPosition(Location actualLocation) {

        // A null location leaves any earlier position untouched instead of clearing it.
        if (actualLocation != null) {
            try {
                JSONObject positionJSON = new JSONObject();
                positionJSON.put("latitude", actualLocation.getLatitude());
                positionJSON.put("longitude", actualLocation.getLongitude());
                actionTracking.put(positionField, positionJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMobytUid(String selectedMobytId) {
        try {
            // A null id removes mobytUid, because JSONObject.put with a null value drops the key.
            actionTracking.put(mobytUidField, selectedMobytId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMobytTitle(String title) {
        try {
            actionTracking.put(mobytTitleField, title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNumberAction(int number) {
        try {
            actionTracking.put(actionNumberField, number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, not a copy.
     */
    public JSONObject getObject() {
        return actionTracking;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text crosses the parcel, so a subclass instance comes back as a plain
        // TrackingActionVo that carries the same keys.
        dest.writeString(actionTracking.toString());
    }

    public static final Parcelable.Creator<TrackingActionVo> CREATOR = new Creator<TrackingActionVo>() {

        @Override
        public TrackingActionVo createFromParcel(Parcel source) {
            // Stays null when the parcel text is not valid JSON, so callers can receive null.
            TrackingActionVo track = null;
            try {
                JSONObject bundleData = new JSONObject(source.readString());
                track = new TrackingActionVo(bundleData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return track;
        }

        @Override
        public TrackingActionVo[] newArray(int size) {
            // Arrays of this type cannot be created through the creator; every call throws.
            throw new UnsupportedOperationException();
        }
    };
}

/*
 * Represents a reference list as JSON shaped {"ref":{"id":..., "title" or "label":...,
 * "values":[item, ...]}}, either wrapped as given or built from a map of MobytVo entities. Its
 * item rows are parsed lazily into ItemReferentielVo objects by initRows on the first call to
 * getItemByUid, count or getItemInRow, and are then cached. Parceling writes only the JSON text,
 * so a rebuilt instance parses its rows again on demand.
 */
package com.zenravel.client.android.mobyk.object.referentiels;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.MapUtils;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferentielVo implements Parcelable {

    private static final String TAG = ReferentielVo.class.getSimpleName();

    public static final Parcelable.Creator<ReferentielVo> CREATOR = new Parcelable.Creator<ReferentielVo>() {
        @Override
        public ReferentielVo createFromParcel(Parcel source) {
            ReferentielVo ref = null;
            try {
                ref = new ReferentielVo(new JSONObject(source.readString()));
            } catch (JSONException e) {
                Log.e(TAG, "[Parcelable.Creator] Failed to build ReferentielVo", e);
            }
            return ref;
        }

        @Override
        public ReferentielVo[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    // Json ref
    protected JSONObject jsonObjet;

    // Rows
    protected List<ItemReferentielVo> rows;

    /**
     * This leaves jsonObjet null; accessors need it set before use.
     */
    public ReferentielVo() {
    }

    public ReferentielVo(JSONObject json) {
        jsonObjet = json;
    }

    /**
     * Builds the values array in the sorted order of the entities, using MobytVo's own ordering.
     * Each item is keyed by the map key found for that entity and named by evaluating refValue as
     * a path against it. The resulting object has a "ref" wrapper with only "values", so getUid
     * returns 0 and getTitle returns an empty string.
     */
    public ReferentielVo(Map<String, MobytVo> entities, String refValue) throws JSONException {

        ArrayList<MobytVo> items = new ArrayList<>(entities.values());

        Collections.sort(items);

        JSONArray values = new JSONArray();
        for (MobytVo mobyt : items) {
            JSONObject item = ReferentielVo.convertToItemReferentiel(MapUtils.getKeyByValue(entities, mobyt), mobyt, refValue);
            values.put(item);
        }

        jsonObjet = new JSONObject();
        jsonObjet.put("ref", new JSONObject());
        jsonObjet.getJSONObject("ref").put("values", values);
    }

    public static JSONObject convertToItemReferentiel(String key, MobytVo mobytVo, String fieldValue) throws JSONException {

        // The entity accessor is plugged in as the root's relative accessor, so the PathParser
        // below resolves refValue against this one entity.
        RootContentAccessorFacade root = new RootContentAccessorFacade(null);
        EntityContentAccessorFacade entityAccessor = new EntityContentAccessorFacade(mobytVo);

        root.setRelativeAccessor(entityAccessor);

        PathParser parser = new PathParser(root);


        JSONObject itemJson = new JSONObject();
        itemJson.put("value", new JSONObject());
        itemJson.getJSONObject("value").put("key", key);
        // The parsed string becomes the item's plain name, which ItemReferentielVo.getName returns
        // when no "langs" array is present.
        itemJson.getJSONObject("value").put("name", parser.parseString(fieldValue));

        return itemJson;
    }

    public JSONObject getJsonObjet() {
        return jsonObjet;
    }

    public Integer getUid() {
        try {
            if (jsonObjet.getJSONObject("ref").has("id")) {
                return jsonObjet.getJSONObject("ref").getInt("id");
            }
        } catch (JSONException ex) {
            Log.e(TAG, "[getUid] Failed to get ref id", ex);
        }
        // Zero is also returned when "id" is absent; JSON errors, such as no "ref" object, are
        // logged and fall through to it.
        return 0;
    }

    public String getTitle() {
        try {
            // Title takes precedence over label; with neither, or on a JSON error, the result is
            // an empty string.
            if (jsonObjet.getJSONObject("ref").has("title")) {
                return jsonObjet.getJSONObject("ref").getString("title");
            } else if (jsonObjet.getJSONObject("ref").has("label")) {
                return jsonObjet.getJSONObject("ref").getString("label");
            }
        } catch (JSONException ex) {
            Log.e(TAG, "[getTitle] Failed to get title id", ex);
        }

        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonObjet.toString());
    }

    /**
     * This runs only once: after rows is assigned it is never rebuilt, so later edits to jsonObjet
     * are not reflected. Null array entries are skipped, so row positions can differ from array
     * indexes. A missing "ref" or "values" leaves an empty list.
     */
    private void initRows() {
        if (rows == null) {
            // Get children
            rows = new ArrayList<ItemReferentielVo>();

            try {
                JSONArray arr = jsonObjet.getJSONObject("ref").getJSONArray("values");
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        if (!arr.isNull(i)) {
                            rows.add(new ItemReferentielVo(arr.getJSONObject(i)));
                        }
                    }
                }
            } catch (JSONException ex) {
                Log.e(TAG, "[initRows] Failed to get ref values, json: " + jsonObjet, ex);
            }
        }
    }

    /**
     * Get a item by specific uid
     */
    public ItemReferentielVo getItemByUid(String uid) {

        if (rows == null) {
            initRows();
        }

        // Iterate
        ItemReferentielVo itemReferentielVo = null;
        Iterator<ItemReferentielVo> iterator = rows.iterator();
        while (iterator.hasNext()) {
            ItemReferentielVo vo = iterator.next();
            // A linear scan returns the first item whose key equals uid, or null when none
            // matches.
            if (vo.getUid().equals(uid)) {
                itemReferentielVo = vo;
                break;
            }
        }

        // Return
        return itemReferentielVo;

    }

    public int count() {

        if (rows == null) {
            initRows();
        }

        return rows.size();
    }

    public ItemReferentielVo getItemInRow(int position) {

        if (rows == null) {
            initRows();
        }

        // Positions run from 0 to count() - 1; any other position throws IndexOutOfBoundsException
        // from the list.
        return rows.get(position);
    }
}

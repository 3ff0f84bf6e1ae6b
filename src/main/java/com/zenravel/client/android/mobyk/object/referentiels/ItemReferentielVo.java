/*
 * Represents one reference-list item backed by a JSON object of the form {"value":{"key":...,
 * "name":..., "langs":[...]}}. Accessors read the key and a display name from it, and the name
 * prefers localized "langs" content over the plain "name". Items sort by that name, and parceling
 * sends the whole JSON as one string.
 */
package com.zenravel.client.android.mobyk.object.referentiels;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.utils.TranslateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity Vo pour gerer les element du Referentiel
 * 
 */
public class ItemReferentielVo implements Parcelable,Comparable<ItemReferentielVo> {

	public static final Parcelable.Creator<ItemReferentielVo> CREATOR = new Parcelable.Creator<ItemReferentielVo>() {

		@Override
		public ItemReferentielVo createFromParcel(Parcel source) {
			ItemReferentielVo ref = null;
			try {
				// Rebuilds the item from the JSON text written by writeToParcel; on a parse
				// failure the stack trace is printed and null is returned instead of an item.
				ref = new ItemReferentielVo(new JSONObject(source.readString()));

			} catch (JSONException e) {
                e.printStackTrace();
			}
			return ref;
		}

		@Override
		public ItemReferentielVo[] newArray(int size) {
			throw new UnsupportedOperationException();
		}
	};

	// Json ref
	protected JSONObject json;

	public ItemReferentielVo(JSONObject jsonObject) {
		this.json = jsonObject;
	}

	public ItemReferentielVo(String key) throws JSONException {
		this.json = new JSONObject();
		this.json.put("value", new JSONObject());
		this.json.getJSONObject("value").put("key", key);
	}


    public ItemReferentielVo(String key,String name) throws JSONException {
        this.json = new JSONObject();
        this.json.put("value", new JSONObject());
        this.json.getJSONObject("value").put("key", key);
        this.json.getJSONObject("value").put("name", name);
    }

    /**
     * This leaves json null; every accessor dereferences it, so it must be set, for example by a
     * subclass, before use.
     */
    public ItemReferentielVo() {
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}

	public String getUid() {
		String string =null;
		try {
			 // A missing "value" or "key" yields null after the stack trace is printed.
			 string =  json.getJSONObject("value").getString("key");
		} catch (JSONException e) {
            e.printStackTrace();
		}
        return string;
	}

	public String getName() {
		try {
			if (json.getJSONObject("value").has("langs")) {
				return TranslateUtils.getRefLocalizedContent(json.getJSONObject("value").getJSONArray("langs"));
			}else if (json.getJSONObject("value").has("name")) {
				return json.getJSONObject("value").getString("name");
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
        return null;
	}

	@Override
	public int compareTo(ItemReferentielVo another) {
		String name = getName();
		String otherName = another.getName();
		// Null names order first: null against null gives 0, null against a name gives -1, and a
		// name against null gives 1. Otherwise plain String ordering applies, which is
		// case-sensitive.
		if (name == null) {
			return otherName == null ? 0 : -1;
		}
		if (otherName == null) {
			return 1;
		}
		return name.compareTo(otherName);
	}

	@Override
	public String toString() {
		// Override on toString
		return getUid() != null ? getUid() : super.toString();
	}
}

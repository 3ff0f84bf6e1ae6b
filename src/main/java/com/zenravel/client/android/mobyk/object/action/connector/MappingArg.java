/*
 * Pairs an argument name with a FilterValueVo value for a connector call, built from JSON, from
 * the two values, or from a Parcel.
 */
package com.zenravel.client.android.mobyk.object.action.connector;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.action.filter.FilterValueVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingArg implements Parcelable{

	protected String argument;

	protected FilterValueVo valueArgument;

	public String getArgument() {
		return argument;
	}

    public void setArgument(String value) {
        this.argument = value;
    }

	/**
	 * Both keys are optional and leave their field null when absent; "value" must be a JSON object
	 * when present.
	 */
	public MappingArg(JSONObject json) throws JSONException{
		if(json.has("argument")){
			this.argument = json.getString("argument");
		}
		if(json.has("value")){
			this.setValueArgument(new FilterValueVo(json.getJSONObject("value")));
		}
	}

	public MappingArg(String source, FilterValueVo value) {
		super();
		this.argument = source;

		this.valueArgument = value;
	}

	public FilterValueVo getValueArgument() {
		return valueArgument;
	}

	public void setValueArgument(FilterValueVo value) {
		this.valueArgument = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is argument, then value; the Parcel constructor below reads them in the same
		// order.
		dest.writeString(this.argument);
		dest.writeParcelable(this.valueArgument, flags);
	}

	public MappingArg(Parcel in) {
		this.argument = in.readString();
		// A null value written by writeParcelable is read back as null.
		this.valueArgument = in.readParcelable(getClass().getClassLoader());
	}

	public static final Parcelable.Creator<MappingArg> CREATOR = new Parcelable.Creator<MappingArg>() {
		public MappingArg createFromParcel(Parcel source) {
			return new MappingArg(source);
		}

		public MappingArg[] newArray(int size) {
			return new MappingArg[size];
		}
	};
}

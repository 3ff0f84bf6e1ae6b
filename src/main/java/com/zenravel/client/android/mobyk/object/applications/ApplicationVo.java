/*
 * Wraps one application's JSON and reads fields from its nested "application" object each time a
 * getter is called. A sort number set by the owning list is the only other state; comparison uses
 * it alone, and parcelling writes the JSON as text followed by that number. Every getter catches
 * JSONException and returns a default instead of throwing.
 */
package com.zenravel.client.android.mobyk.object.applications;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.zenravel.client.android.mobyk.object.api.DevItemInterface;
import com.zenravel.client.android.mobyk.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an Application information. You can get its user application id
 * using getUid( )
 *
 *
 */
public class ApplicationVo implements DevItemInterface, Parcelable, Comparable<ApplicationVo>
{
	private static final String TAG = "ApplicationFacade";

	private int num;
	protected JSONObject json;

	public ApplicationVo(JSONObject json)
	{
		this.json = json;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// createFromParcel reads the string and then the int, so these two writes must stay in
		// this order.
		dest.writeString(json.toString());
		dest.writeInt(num);
	}

	public static final Creator<ApplicationVo> CREATOR = new Creator<ApplicationVo>()
	{
		@Override
		public ApplicationVo createFromParcel(Parcel source)
		{
			// Stays null if the parcelled text does not parse as JSON.
			ApplicationVo vo = null;
			try
			{
				vo = new ApplicationVo(new JSONObject(source.readString()));
				vo.num = source.readInt();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return vo;
		}

		@Override
		public ApplicationVo[] newArray(int size)
		{
			throw new UnsupportedOperationException();
		}
	};

	/**
	 * ApplicationListVo passes the entry's index in the source array.
	 */
	public void setSortNum(int size)
	{
		num = size;
	}

	public int getUid()
	{
		// Returns 0 when the "application" object or its "id" is missing.
		int uid = 0;
		try
		{
			uid = json.getJSONObject("application").getInt("id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return uid;
	}

	@Override
	public int compareTo(@NonNull ApplicationVo another)
	{
		// Orders ascending by sort number; for nums 2 and 5 this gives -1, so the earlier array
		// entry sorts first.
		int x = another.num;
		if (num > x)
		{
			return 1;
		}
		else if (num < x)
		{
			return -1;
		}
		else
			return 0;
	}

    @Override
    public String getName()
    {
        String name = "";
        try
        {
            name = json.getJSONObject("application").getString("name");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public CharSequence getDate()
    {
        CharSequence dateTime = "";
        try
        {
            String dateString = json.getJSONObject("application").getString("updatedAt");
            // The raw "updatedAt" text and the pattern go to DateUtils; a missing key leaves the
            // result empty.
            dateTime = DateUtils.getDateStringWithMobydwarfFormat(dateString, "yyyy-MM-dd HH:mm");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return dateTime;
    }

    @Override
    public CharSequence getAppId()
    {
        String appId = "";
        try
        {
            appId = String.valueOf(json.getJSONObject("application").getInt("id"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return appId;
    }
}

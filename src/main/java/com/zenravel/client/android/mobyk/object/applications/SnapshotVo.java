/*
 * Wraps one snapshot's JSON, reading fields on demand from its nested "snapshot" object. Beside
 * the JSON it keeps only a sort number set by SnapshotListVo, which compareTo uses alone and which
 * the parcel carries after the JSON text. Getters catch JSONException and fall back to a default,
 * and getAppId always returns an empty string.
 */
package com.zenravel.client.android.mobyk.object.applications;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.object.api.DevItemInterface;
import com.zenravel.client.android.mobyk.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotVo implements DevItemInterface, Parcelable, Comparable<SnapshotVo>
{
    private static final String TAG = "SnapshotFacade";

    private int num;
    protected JSONObject json;

    public SnapshotVo(JSONObject json)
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
        // Written as text then int; createFromParcel reads them in the same order.
        dest.writeString(json.toString());
        dest.writeInt(num);
    }

    public static final Parcelable.Creator<SnapshotVo> CREATOR = new Parcelable.Creator<SnapshotVo>()
    {
        @Override
        public SnapshotVo createFromParcel(Parcel source)
        {
            // Remains null when the text fails to parse, and num is then not read.
            SnapshotVo vo = null;
            try
            {
                vo = new SnapshotVo(new JSONObject(source.readString()));
                vo.num = source.readInt();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return vo;
        }

        @Override
        public SnapshotVo[] newArray(int size)
        {
            throw new UnsupportedOperationException();
        }
    };

    public void setSortNum(int size)
    {
        num = size;
    }

    public String getUid()
    {
        // Unlike the name and date getters, a missing "@uid" yields null rather than an empty
        // string.
        String uid = null;
        try
        {
            uid = json.getJSONObject("snapshot").getString("@uid");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return uid;
    }

    @Override
    public int compareTo(SnapshotVo another)
    {
        // Ascending by num: an entry numbered 1 against one numbered 3 returns -1, and equal
        // numbers give 0.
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
            name = json.getJSONObject("snapshot").getString("label");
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
            // Uses the "updated" key; the text and pattern go to DateUtils, and a missing key
            // leaves an empty result.
            String dateString = json.getJSONObject("snapshot").getString("updated");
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
        return "";
    }
}

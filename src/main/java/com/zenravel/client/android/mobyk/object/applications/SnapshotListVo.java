/*
 * Parses a JSON "snapshots" array into SnapshotVo entries stamped with their array index, holds
 * them in a set, parcels them as a count plus a typed array, and returns them sorted by that
 * index.
 */
package com.zenravel.client.android.mobyk.object.applications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotListVo implements Parcelable
{
    private static final String TAG = "SnapshotListFacade";

    private Set<SnapshotVo> snaphots = new HashSet<>();

    public SnapshotListVo() { }

    public SnapshotListVo(JSONObject json)
    {
        pushApplications(json);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Count first so createFromParcel can allocate the array that readTypedArray fills.
        dest.writeInt(snaphots.size());
        final SnapshotVo[] mobytsArray = new SnapshotVo[snaphots.size()];
        dest.writeTypedArray(snaphots.toArray(mobytsArray), flags);
    }

    public static final Parcelable.Creator<SnapshotListVo> CREATOR = new Parcelable.Creator<SnapshotListVo>()
    {
        @Override
        public SnapshotListVo createFromParcel(Parcel source)
        {
            SnapshotListVo appList = new SnapshotListVo();
            final SnapshotVo[] array = new SnapshotVo[source.readInt()];
            source.readTypedArray(array, SnapshotVo.CREATOR);

            // Sort numbers come back with each entry, so getSnapshotList still returns the
            // original order.
            appList.snaphots.addAll(Arrays.asList(array));
            return appList;
        }

        @Override
        public SnapshotListVo[] newArray(int size)
        {
            throw new UnsupportedOperationException();
        }
    };

    private void pushApplications(JSONObject json)
    {
        try
        {
            JSONArray appArray = json.getJSONArray("snapshots");
            for (int i = 0; i < appArray.length(); i++)
            {
                JSONObject newApp = appArray.getJSONObject(i);
                SnapshotVo app = new SnapshotVo(newApp);
                // Taken before the add, so indexes run 0, 1, 2 and on; SnapshotVo has no equals
                // override, so every add grows the set.
                app.setSortNum(size());
                snaphots.add(app);
            }
        }
        catch (JSONException e)
        {
            // A parse failure keeps entries read so far and only prints the trace.
            e.printStackTrace();
        }
    }

    public int size()
    {
        return snaphots.size();
    }

    public ArrayList<SnapshotVo> getSnapshotList()
    {
        // A new list on each call; sorting it leaves the set untouched.
        ArrayList<SnapshotVo> aps = new ArrayList<>(snaphots);
        Collections.sort(aps);
        return aps;
    }

}

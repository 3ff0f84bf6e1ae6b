/*
 * Collects application entries from a JSON "applications" array and can send them across a Parcel.
 * Parsing stamps each entry with its position in the array, the entries are kept in a set, and
 * getApplicationList copies the set into a list sorted by those positions, so the array's order
 * comes back even though the set itself has none.
 */
package com.zenravel.client.android.mobyk.object.applications;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Container for an applications Set. You can get the applications, sorted,
 * using getApplicationList().
 * </p>
 */
public class ApplicationListVo implements Parcelable
{
    private static final String TAG = "ApplicationListFacade";

    private Set<ApplicationVo> applications = new HashSet<>();

    public ApplicationListVo() { }

    public ApplicationListVo(JSONObject json)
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
        // The count goes first so the reader can size its array before readTypedArray fills it;
        // the two methods must keep this order.
        dest.writeInt(applications.size());
        final ApplicationVo[] mobytsArray = new ApplicationVo[applications.size()];
        dest.writeTypedArray(applications.toArray(mobytsArray), flags);
    }

    public static final Parcelable.Creator<ApplicationListVo> CREATOR = new Parcelable.Creator<ApplicationListVo>()
    {
        public ApplicationListVo createFromParcel(Parcel source)
        {
            ApplicationListVo appList = new ApplicationListVo();
            final ApplicationVo[] array = new ApplicationVo[source.readInt()];
            source.readTypedArray(array, ApplicationVo.CREATOR);

            // Each entry brings its parcelled sort number, so order survives the trip although the
            // new set is unordered.
            appList.applications.addAll(Arrays.asList(array));
            return appList;
        }

        public ApplicationListVo[] newArray(int size)
        {
            throw new UnsupportedOperationException();
        }
    };

    private void pushApplications(JSONObject json)
    {
        try
        {
            JSONArray appArray = json.getJSONArray("applications");
            for (int i = 0; i < appArray.length(); i++)
            {
                JSONObject newApp = appArray.getJSONObject(i);
                ApplicationVo app = new ApplicationVo(newApp);
                // size() is read before the add, giving 0, 1, 2 for a three-item array;
                // ApplicationVo has no equals override, so each add grows the set.
                app.setSortNum(size());
                applications.add(app);
            }
        }
        catch (JSONException e)
        {
            // On a parse error, entries already added stay and the rest are dropped.
            Log.e(TAG, "[pushApplications] failed to parse applications json : " + json.toString(), e);
        }
    }

    public int size()
    {
        return applications.size();
    }

    public ArrayList<ApplicationVo> getApplicationList()
    {
        ArrayList<ApplicationVo> aps = new ArrayList<>(applications);
        Collections.sort(aps);
        return aps;
    }

}

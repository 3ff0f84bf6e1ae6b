/*
 * Holds a page, or several merged pages, of mobyt items for one entity and hands them out as a
 * list sorted by each item's sort number. Items are stored in a HashSet, so items with the same
 * uid collapse to one. They arrive from a JSON response (constructor then pushMobyts), from a
 * plain list, from another list of the same entity via addMobyts, or from a Parcel, and each path
 * either assigns the sort number that getMobytList orders by or keeps the existing one. start,
 * countTotal and the paging tokens come from the response, while max follows start plus the
 * current size.
 */
package com.zenravel.client.android.mobyk.object.mobyt;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobytListVo implements Parcelable {

    private static final String TAG = "MobytListFacade";

    /**
     * Entity this list belongs to; addMobyts merges only lists whose entity equals it, and the
     * list-based constructor leaves it null.
     */
    String mEntity;

    /**
     * Offset of the first item in the full result set; it is the base for the sort numbers given
     * by pushMobyts.
     */
    private int start;
    private int max;
    /**
     * Total number of results reported by the server; allMobytLoad compares the loaded size
     * against it.
     */
    private int countTotal;
    /**
     * Membership relies on MobytVo.equals and hashCode, which compare only the uid, so adding a
     * second item with a known uid leaves the first one in place.
     */
    private Set<MobytVo> mobyts = new HashSet<>();
    private String nextToken;
    private String previousToken;

    public MobytListVo(String entity) {
        mEntity = entity;

    }

    public MobytListVo(String entity, int start) {
        mEntity = entity;
        this.start = start;
    }

    /**
     * Create mobytsFacade with a json response
     */
    public MobytListVo(String entity, JSONObject mobytsJSON) {
        try {
            mEntity = entity;
            // getInt throws when a key is missing, which skips the remaining reads in this block
            // and leaves those fields at their defaults, but pushMobyts below still runs.
            start = mobytsJSON.getInt("@start");
            countTotal = mobytsJSON.getInt("@numberResults");
            // isNull is true both for an absent key and for a JSON null, so the token stays null
            // in either case.
            if (!mobytsJSON.isNull("@nextToken")) {
                nextToken = mobytsJSON.getString("@nextToken");
            }
            if (!mobytsJSON.isNull("@previousToken")) {
                previousToken = mobytsJSON.getString("@previousToken");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after start and countTotal are set, because pushMobyts uses both for each item's
        // sort number and total.
        pushMobyts(mobytsJSON);
    }

    /**
     * Create Mobyfacade with a List of mobyt
     */
    public MobytListVo(ArrayList<MobytVo> mobytsList) {
        mEntity = null;
        this.start = 0;
        // Counts duplicates too: three items where two share a uid give countTotal 3 but size 2.
        this.countTotal = mobytsList.size();
        for (int i = 0; i < mobytsList.size(); i++) {
            MobytVo mobyt = mobytsList.get(i);
            // Only the first occurrence of a uid is kept, so its sort number is its index in the
            // given list.
            if (!this.mobyts.contains(mobyt)) {
                mobyt.setSortNum(i);
                this.mobyts.add(mobyt);
            }
        }
    }


    public void addMobyt(MobytVo mobyt) {
        if (mobyt != null) {
            this.mobyts.add(mobyt);
            // max is recomputed from the offset and size; for example, start 20 with 10 items
            // gives max 30.
            max = start + size();
        }
    }

    public void removeMobyt(MobytVo mobyt) {
        if (mobyt != null) {
            this.mobyts.remove(mobyt);
            // Unlike addMobyt, max is moved by one here instead of being recomputed as start +
            // size().
            max = max - 1;
        }
    }

    public void addMobyts(MobytListVo mobytListVo) {
        if (mobytListVo != null) {
            //Add new mobyt only if List entity equals to this list entity;
            if (mEntity.equals(mobytListVo.getEntity())) {
                // Incoming items keep their own sort numbers, and items whose uid is already
                // present are not replaced.
                this.mobyts.addAll(mobytListVo.getMobytList());
                max = start + size();
                // Tokens and total are taken from the incoming list, so later paging continues
                // from the most recently merged page.
                nextToken = mobytListVo.getNextToken();
                previousToken = mobytListVo.getPreviousToken();
                countTotal = mobytListVo.getCountTotal();
            }
        } else {
            Log.e(TAG, "Error add null mobyt list");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these values back in exactly this order, so the two methods must
        // change together.
        dest.writeString(mEntity);
        dest.writeInt(this.start);
        dest.writeInt(this.max);
        dest.writeInt(this.countTotal);
        dest.writeString(nextToken);
        dest.writeString(previousToken);
        // The count is written before the array so the reader can size the array before reading
        // it.
        dest.writeInt(this.mobyts.size());
        dest.writeTypedArray(this.mobyts.toArray(new MobytVo[this.mobyts.size()]), flags);
    }

    /**
     * Cree Parcelable pour la classe
     */
    public static final Creator<MobytListVo> CREATOR = new Creator<MobytListVo>() {
        @Override
        public MobytListVo createFromParcel(Parcel in) {
            MobytListVo mobyts = new MobytListVo(in.readString());
            mobyts.start = in.readInt();
            mobyts.max = in.readInt();
            mobyts.countTotal = in.readInt();
            mobyts.nextToken = in.readString();
            mobyts.previousToken = in.readString();

            MobytVo[] mobytsTmp = new MobytVo[in.readInt()];
            in.readTypedArray(mobytsTmp, MobytVo.CREATOR);

            // Uses the array overload, which keeps the sort numbers each MobytVo carried through
            // the parcel instead of renumbering them.
            mobyts.pushMobyts(mobytsTmp);
            return mobyts;
        }

        @Override
        public MobytListVo[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    protected void pushMobyts(MobytVo[] newList) {
        this.mobyts.addAll(Arrays.asList(newList));
    }

    public void pushMobyts(JSONObject json) {
        try {
            JSONArray mobytsArray = json.getJSONArray("mobyts");
            for (int i = 0; i < mobytsArray.length(); i++) {
                JSONObject mobytJSON = mobytsArray.getJSONObject(i);

                MobytVo mobyt = new MobytVo(mobytJSON);
                // Sort number is start plus the current size: with start 20 and an empty set the
                // items get 20, 21, 22. An item with a duplicate uid is not added, so the next
                // item reuses the same number.
                mobyt.setSortNum(start + size());
                // Each item records the list total, which MobytVo returns as text for the
                // NUMRESULTS field.
                mobyt.setNbMobyt(countTotal);
                this.mobyts.add(mobyt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Numbers items the same way as the JSON overload, from start plus the size at the moment each
     * item is added.
     */
    public void pushMobyts(List<MobytVo> mobyts) {
        for (MobytVo mobyt : mobyts) {
            mobyt.setSortNum(start + size());
            mobyt.setNbMobyt(countTotal);
            this.mobyts.add(mobyt);

        }
    }

    public int getStart() {
        return start;
    }

    public int getMax() {
        return max;
    }

    public int size() {
        return mobyts.size();
    }

    public ArrayList<MobytVo> getMobytList() {
        // Builds a new list on each call and sorts it by sort number through MobytVo.compareTo, so
        // changing the returned list does not change the set.
        ArrayList<MobytVo> mobytVoList = new ArrayList<>(mobyts);
        Collections.sort(mobytVoList);
        return mobytVoList;
    }

    public MobytVo getMobytByUid(String uid) {

        if (size() > 0) {
            for (MobytVo mobyt : mobyts) {
                if (mobyt.getUid().equals(uid)) {
                    return mobyt;
                }
            }

            // When no uid matches, the first item in sort order is returned; null is returned only
            // for an empty list.
            return getMobytList().get(0);
        } else {
            return null;
        }
    }

    public int getCountTotal() {
        return countTotal;
    }

    public void setCountTotal(Integer countTotal) {
        this.countTotal = countTotal;
    }

    public boolean allMobytLoad() {
        // For example, 40 loaded of 40 gives true, and a countTotal of 0 gives true even when the
        // list is empty.
        return size() >= getCountTotal();
    }

    public String getNextToken() {
        return nextToken;
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }

    public String getPreviousToken() {
        return previousToken;
    }

    public void setPreviousToken(String previousToken) {
        this.previousToken = previousToken;
    }

    public String getEntity() {
        return mEntity;
    }
}

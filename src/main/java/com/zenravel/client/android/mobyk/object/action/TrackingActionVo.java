/*
 * Holds a tracking action's category and action content paths, plus a list of tracker uids read
 * from JSON. preExecuteAction resolves both paths against the root content accessor into
 * categoryValue and actionValue. Those values are what the getters return, so they are null until
 * preExecuteAction has run. isFinalInstruction returns false for every instance.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingActionVo extends ActionVo {

    private ContentPathVo categoryPath;
    private ContentPathVo actionPath;
    //computed
    private String categoryValue;
    private String actionValue;

    private List<String> trackersUid;

    public TrackingActionVo(JSONObject object) throws MobyKException {
        super(object);
        try {
            // The list is created before any parsing, so getTrackersUid returns an empty list,
            // never null, when trackersUid is absent.
            this.trackersUid = new ArrayList<String>();

            // Both paths are optional and stay null when their keys are missing or null.
            if (!object.isNull("categoryPath")) {
                this.categoryPath = new ContentPathVo(object.getJSONObject("categoryPath"));
            }
            if (!object.isNull("actionPath")) {
                this.actionPath =  new ContentPathVo(object.getJSONObject("actionPath"));
            }
            if (!object.isNull("trackersUid")) {
                JSONArray array = object.getJSONArray("trackersUid");
                for (int i = 0; i < array.length(); i++) {
                    this.trackersUid.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    @Override
    public void preExecuteAction(IMobyContext myContext, IContentAccessor rootContentAccessorFacade) {
        super.preExecuteAction(myContext,rootContentAccessorFacade);
        //let's prepare the items
        PathParser pathParser = new PathParser(rootContentAccessorFacade);
        // Each call recomputes both values, so a later preExecuteAction replaces the results of an
        // earlier one.
        this.categoryValue = pathParser.parseStringContentPath(categoryPath);
        this.actionValue = pathParser.parseStringContentPath(actionPath);
    }

    @Override
    public boolean isFinalInstruction() {
        //never be a final instruction
        return false;
    }

    public String getCategoryValue() {
        return categoryValue;
    }

    public String getActionValue() {
        return actionValue;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this action's
     * trackers.
     */
    public List<String> getTrackersUid() {
        return trackersUid;
    }
}

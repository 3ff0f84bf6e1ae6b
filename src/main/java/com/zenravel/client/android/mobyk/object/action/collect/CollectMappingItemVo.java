/*
 * Reads one collect mapping from the "mapping" object of its JSON: a required integer field id and
 * an optional source path. The element ids this item uses are resolved from that path through
 * PathHelper.
 */
package com.zenravel.client.android.mobyk.object.action.collect;

import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.plugin.path.utils.PathHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectMappingItemVo extends FormActionVo {
    private static final String TAG = "CollectMappingItemVo";

    protected int field;

    protected ContentPathVo sourcePath;

    /**
     * Leaves field at 0 and sourcePath null.
     */
    public CollectMappingItemVo() {

    }

    public CollectMappingItemVo(JSONObject json) throws JSONException {
        super(json);

        // A missing "mapping" object or "field" key throws JSONException.
        this.field = json.getJSONObject("mapping").getInt("field");

        // Both checks are needed, since getJSONObject throws on an explicit JSON null; in either
        // case sourcePath stays null.
        if (json.getJSONObject("mapping").has("sourcePath") && !json.getJSONObject("mapping").isNull("sourcePath")) {
            this.sourcePath = new ContentPathVo(json.getJSONObject("mapping").getJSONObject("sourcePath"));
        }

    }

    @Override
    public List<String> getElementsUid() {
        // Yields null rather than an empty list when no source path was given.
        return this.sourcePath != null ? PathHelper.getElementsIdWithPath(this.sourcePath) : null;
    }

    public int getFieldId() {
        return this.field;
    }

    public void setField(int value) {
        this.field = value;
    }

    public ContentPathVo getSourcePath() {
        return this.sourcePath;
    }

}

/*
 * Holds one or more SimpleContentPathVo entries plus an optional pattern, built either from JSON
 * or from a single path string. The JSON constructor reads a keyed "paths" object, making one
 * entry per key with the key as identifier; without that object, it treats the whole JSON as a
 * single unnamed path. getWaitingFieldsId then scans the entries for dynamic paths and collects
 * their entity field ids.
 */
package com.zenravel.client.android.mobyk.object.path;

import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.plugin.path.utils.PathHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VO to represent a group of paths
 */
public class ContentPathVo {

    private List<SimpleContentPathVo> mPaths;
    private String mPattern;

    /**
     * Specific Conctructor with json
     */
    public ContentPathVo(JSONObject json) throws JSONException {
        // Here, specific creation with json
        if(!json.isNull("pattern")) {
            mPattern = json.getString("pattern");
        }

        mPaths = new ArrayList<SimpleContentPathVo>();
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // takes the single-path branch below.
        if (!json.isNull("paths")) {
            Iterator<String> keys = json.getJSONObject("paths").keys();
            SimpleContentPathVo simpleContentPath;
            while(keys.hasNext()){
                // Get key=>identifier
                String key = keys.next();
                simpleContentPath = new SimpleContentPathVo(json.getJSONObject("paths").getJSONObject(key), key);
                mPaths.add(simpleContentPath);
            }
        } else {
            // Construct path by json with path and format
            SimpleContentPathVo simpleContentPath = new SimpleContentPathVo(json, null);
            mPaths.add(simpleContentPath);
        }

    }

    /**
     * Constructor only with path
     *
     * @param path
     */
    public ContentPathVo(String path) {
        mPaths = new ArrayList<SimpleContentPathVo>();

        SimpleContentPathVo simpleContentPath = new SimpleContentPathVo(path);
        mPaths.add(simpleContentPath);
    }

    /**
     * The other instance's list is shared, not rebuilt, so adding or removing paths through either
     * instance changes both.
     */
    public ContentPathVo(ContentPathVo contentPath) {
        this.mPaths = contentPath.getPaths();
        this.mPattern = contentPath.getPattern();
    }

    public List<SimpleContentPathVo> getPaths() {
        return mPaths;
    }

    public String getPattern(){
        return mPattern;
    }

    /**
     * Return the entity field id of path if cache entity
     *
     * @return the list of fieldID
     */
    public Collection<? extends Integer> getWaitingFieldsId() {
        List<Integer> result = new ArrayList<Integer>();
        int fieldId;

        for (SimpleContentPathVo simplePath : mPaths) {
            if (PathHelper.getContentSourceTypeByPath(simplePath.getPath()) == ContentSource.DYNAMIC) {
                fieldId = PathHelper.getEntityFieldIdWithPath(simplePath.getPath());
                // Only positive ids are kept, so a dynamic path for which PathHelper yields zero
                // or a negative id adds nothing; non-dynamic paths are skipped entirely.
                if (fieldId > 0) {
                    result.add(fieldId);
                }
            }
        }

        return result;
    }

}

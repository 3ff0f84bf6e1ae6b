/*
 * Builds a video action whose integer format must be present in the JSON; a missing or non-numeric
 * format fails construction with MobyKException.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActionVo extends ActionVo {

    private final static String TAG = "VideoActionVo";



    public VideoActionVo(JSONObject object) throws MobyKException {

        super(object);
        try {
           this.format = object.getInt("format");
        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }
}

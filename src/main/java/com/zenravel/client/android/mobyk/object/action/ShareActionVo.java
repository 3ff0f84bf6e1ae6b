/*
 * Parses a share action's display modes and share type from JSON, and adds nothing to the base
 * pre-execution step. The share type comes from an optional promotion flag and an optional
 * explicit shareType. If both are absent it stays 0, which matches none of the declared type
 * constants.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.plugin.context.accessor.IContentAccessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActionVo extends ActionVo {

    private static final String TAG = "ShareActionVo";
    public int [] modes;
    public static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
    public static final int LINK_SHARE_TYPE = 1;
    public static final int PROMOTE_SHARE_TYPE = 2;
    public static final int MEDIA_SHARE_TYPE = 3;
    public static final int DP_SHARE_TYPE = 4;

    public int shareType;
    public String mediaName;


    public ShareActionVo(JSONObject object) throws MobyKException {
        super(object);
        try {
            // modes stays null, not empty, when the key is missing or null. Any element that is
            // not an integer throws, and the error is wrapped.
            if (!object.isNull("modes")) {
                JSONArray array = object.getJSONArray("modes");
                this.modes = new int[array.length()];
                for (int j = 0; j < array.length() ; j++) {
                    modes[j] = array.getInt(j);
                }
            }

            //boolean "promotion" flag mapped to a share type
            if(!object.isNull("promotion")){
                boolean promotion = false;
                promotion = object.getBoolean("promotion");
                // A promotion value of true gives PROMOTE_SHARE_TYPE (2), and false gives
                // LINK_SHARE_TYPE (1).
                if(promotion) {
                    this.shareType = PROMOTE_SHARE_TYPE;
                } else {
                    this.shareType = LINK_SHARE_TYPE;
                }
            }

            //an explicit "shareType" takes precedence
            if(!object.isNull("shareType")) {
                // Read after the flag so it wins. For example, {"promotion":true,"shareType":4}
                // ends with DP_SHARE_TYPE. The value is not checked against the declared
                // constants.
                this.shareType = object.getInt("shareType");
            }

        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    @Override
    public void preExecuteAction(IMobyContext myContext, IContentAccessor rootContentAccessorFacade) {
        super.preExecuteAction(myContext,rootContentAccessorFacade);
    }

}

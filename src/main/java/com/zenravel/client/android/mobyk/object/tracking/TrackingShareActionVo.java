/*
 * Adds share details to the action tracking JSON: a promote flag, the shared link, and later the
 * platform code set through setShareType.
 */
package com.zenravel.client.android.mobyk.object.tracking;

import com.zenravel.client.android.mobyk.object.action.ShareActionVo;

import org.json.JSONException;

/**
 * Represent un tracking share Action
 * 
 */
public class TrackingShareActionVo extends TrackingActionVo {

	private static String linkField = "link";
	private static String promoteField = "promote";
	private static String sharePlatformField = "sharePlatform";

	public TrackingShareActionVo(ShareActionVo action) {
		super(action);
		try {
			// promote is true only when shareType equals exactly 2.
			actionTracking.put(promoteField, action.shareType == 2);
			actionTracking.put(linkField, action.getLinkValue());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setShareType(int shareType) {
		try {
			// Written separately from the constructor, so sharePlatform stays absent until this is
			// called.
			actionTracking.put(sharePlatformField, shareType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

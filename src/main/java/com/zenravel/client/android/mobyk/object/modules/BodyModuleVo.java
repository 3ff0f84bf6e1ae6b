/*
 * Adds the settings shared by body modules, read from the "module" object of jsonObjet on every
 * call rather than cached. Getters fall back to a default when a key is missing or unreadable and
 * log the failure. Setters write back into the same JSON object, so later getter calls see the new
 * value. The subheader and empty-placeholder data objects are attached from outside, and the two
 * "NotComplete" checks report when a feature is enabled and has a uid but its data is still
 * missing. Only pull-to-refresh settings are parsed once, in the constructor.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.util.Log;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.PullToRefreshVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleVo;
import com.zenravel.client.android.mobyk.view.module.header.IBodyModule;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BodyModuleVo extends ModuleVo implements IBodyModule{
	private static final String TAG = "BodyModuleVo";
	private static final long serialVersionUID = 1L;
	/**
	 * No code in this class assigns it; it stays null until set, which is what
	 * subHeaderNotComplete tests.
	 */
	public SubHeaderModuleVo subHeaderVo; // subheader data
	/**
	 * Null until assigned by other code; emptyModuleNotComplete relies on that null.
	 */
	public EmptyModuleVo emptyVo; // empty placeholder data
	/**
	 * Null when the module JSON has no "pullToRefresh" key.
	 */
	private PullToRefreshVo mPullToRefreshVo;

	public BodyModuleVo(JSONObject json) throws MobyKException {
		super(json);
		try {
			// Here a missing "module" object is fatal: the JSONException is rethrown as a
			// MobyKException, whereas the getters below only log and return a default.
			if (json.getJSONObject("module").has("pullToRefresh")) {
				mPullToRefreshVo = new PullToRefreshVo(
						json.getJSONObject("module")
								.getJSONObject("pullToRefresh"));
			}
		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e);
		}
	}

	@Override
	public ModuleVo getModule() {
		return this;
	}

	// Subheader
	public boolean hasSubHeader() {
		try {
			if (jsonObjet.getJSONObject("module").has("customBarActivate")) {
				return jsonObjet.getJSONObject("module").getBoolean(
						"customBarActivate");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[hasSubHeader] failed to module customBarActivate", e);
		}
		return false;
	}

	public boolean subHeaderNotComplete() {
		// With customBarActivate true, customBarUid "a" and subHeaderVo still null, this returns
		// true, meaning the subheader data still has to be loaded.
		return (hasSubHeader() && getSubHeaderUid() != null && subHeaderVo == null);
	}

	public String getSubHeaderUid() {
		try {
			if (jsonObjet.getJSONObject("module").has("customBarUid")) {
				return jsonObjet.getJSONObject("module").getString(
						"customBarUid");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getSubHeaderUid] failed to module customBarUid", e);
		}
		return null;
	}

	// Auto search
	public boolean isAutoSearch() {
		try {
			if (jsonObjet.getJSONObject("module").has("autoSearch")) {
				return jsonObjet.getJSONObject("module").getBoolean(
						"autoSearch");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[isAutoSearch] failed to module autoSearch", e);
		}
		// Defaults to true when the key is absent or unreadable, unlike the other flags here,
		// which default to false.
		return true;
	}

	public void setAutoSearch(boolean autoSearch) {
		try {
			// A missing "module" object makes getJSONObject throw, so the write is skipped and
			// only logged.
			if (jsonObjet.getJSONObject("module") != null) {
				jsonObjet.getJSONObject("module").put("autoSearch", autoSearch);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setAutoSearch] failed to set autoSearch : " + autoSearch, e);
		}
	}

	// Empty placeholder
	public boolean isNoResultEnabled() {
		try {
			if (jsonObjet.getJSONObject("module").has("noResultActivate")) {
				return jsonObjet.getJSONObject("module").getBoolean(
						"noResultActivate");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[isNoResultEnabled] failed to module noResultActivate", e);
		}
		return false;
	}

	public void setNoResultEnabled(boolean noResultEnabled) {
		try {
			if (jsonObjet.getJSONObject("module") != null) {
				jsonObjet.getJSONObject("module").put("noResultActivate", noResultEnabled);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setNoResultEnabled] failed to set noResultActivate : " + noResultEnabled, e);
		}
	}

	public boolean emptyModuleNotComplete() {
		// True only when the placeholder is enabled, has a noResultUid and emptyVo has not been
		// attached yet.
		return (isNoResultEnabled() && getEmptyModuleUid() != null && emptyVo == null);
	}

	public String getEmptyModuleUid() {
		try {
			if (jsonObjet.getJSONObject("module").has("noResultUid")) {
				return jsonObjet.getJSONObject("module").getString("noResultUid");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getEmptyModuleUid] failed to module noResultUid", e);
		}
		return null;
	}

	public PullToRefreshVo getPullToRefreshVo() {
		return mPullToRefreshVo;
	}

}

/*
 * Assembles a connector configuration from JSON in three parts: common, protocol and action. The
 * protocol is REST when the "protocol" object has a "rest" key and SOAP otherwise. The action is
 * search when the "action" object has a "search" key and collect otherwise. The no-argument
 * constructor leaves all three parts null.
 */
package com.zenravel.appconnector.settings;

import android.util.Log;

import com.zenravel.appconnector.settings.action.CollectActionSetting;
import com.zenravel.appconnector.settings.action.SearchActionSetting;
import com.zenravel.appconnector.settings.protocol.RestProtocolSetting;
import com.zenravel.appconnector.settings.protocol.SoapProtocolSetting;
import com.zenravel.connector.model.settings.IActionSetting;
import com.zenravel.connector.model.settings.ICommonSetting;
import com.zenravel.connector.model.settings.IConnectorSetting;
import com.zenravel.connector.model.settings.IProtocolSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectorSetting implements IConnectorSetting {

	private static final String TAG = "ConnectorSetting";

	private ICommonSetting common;
	private IProtocolSetting protocol;
	private IActionSetting action;

	public ConnectorSetting() {

	}

	public ConnectorSetting(JSONObject json) {
		// Parts are built in order, and a JSONException from a missing key leaves every later part
		// null: without "protocol", common is set but protocol and action stay null.
		try {
			this.common = new CommonSetting(json.getJSONObject("common"));
			if (json.getJSONObject("protocol").has("rest")) {
				this.protocol = new RestProtocolSetting(
						json.getJSONObject("protocol"));
			} else {
				this.protocol = new SoapProtocolSetting(
						json.getJSONObject("protocol"));
			}
			if (json.getJSONObject("action").has("search")) {
				this.action = new SearchActionSetting(
						json.getJSONObject("action"));
			} else {
				this.action = new CollectActionSetting(
						json.getJSONObject("action"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "[ConnectorSetting()] Failed to build ConnectorSetting", e);
		}
	}

	@Override
	public ICommonSetting getCommon() {
		return this.common;
	}

	@Override
	public IProtocolSetting getProtocol() {
		return this.protocol;
	}

	@Override
	public IActionSetting getAction() {
		return this.action;
	}

	@Override
	public String toString() {
		return "ConnectorSetting [common=" + common + ", protocol=" + protocol
				+ ", action=" + action + "]";
	}

}

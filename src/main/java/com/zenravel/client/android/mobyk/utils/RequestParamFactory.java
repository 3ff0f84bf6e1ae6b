/*
 * Turns client-side inputs into RequestParam objects made of named ArgumentValue entries, and
 * builds a session cookie for the same requests. One builder reads mapped arguments from a
 * connector action, optionally puts a page token first, and tags the request with the language
 * chosen by TranslateUtils. The other builder walks the field array of a Mobyt JSON document and
 * appends the user uid. Parse failures are printed and skipped instead of thrown, so callers still
 * get a RequestParam, possibly with fewer arguments.
 */
package com.zenravel.client.android.mobyk.utils;

import com.zenravel.client.android.mobyk.object.action.connector.ConnectorAction;
import com.zenravel.client.android.mobyk.object.action.connector.MappingArg;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.user.IUserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamFactory {

	/**
	 * Build parameters (upon UI)
	 */
	public static RequestParam buildParams(ConnectorAction connectorActionVo, String paginateToken){
		RequestParam params = new RequestParam();
		// A null params block yields an empty list, so the request then carries only the page
		// token, if there is one.
		List<MappingArg> p = connectorActionVo.getConnectorParams() != null
				? connectorActionVo.getConnectorParams().getArgs() : new ArrayList<MappingArg>();
		List<ArgumentValue> values = new ArrayList<ArgumentValue>();
		// The page token is added first, and only when the action paginates by "token" and a token
		// was passed in.
		boolean withPaginateToken = ("token".equals(connectorActionVo.getConnectorPaginate())  && paginateToken!=null);
		if(withPaginateToken){
			ArgumentValue paramWrapper = new ArgumentValue();
			paramWrapper.setName("pageToken");
			paramWrapper.setValue(paginateToken);
			values.add(paramWrapper);
		}
		for(MappingArg item : p){
			ArgumentValue paramWrapper = new ArgumentValue();
			paramWrapper.setName(item.getArgument());
			if(item.getValueArgument().getTranslatedValue() instanceof JSONArray){
				paramWrapper.setValue(item.getValueArgument().getTranslatedValue());
			}else{
				paramWrapper.setValue(item.getValueArgument().getTranslatedValue());
			}
			values.add(paramWrapper);
		}
		params.setArguments(values);
		// The language code is resolved from the device locale against TranslateUtils.LANGS.
		params.setLang(TranslateUtils.getCodeLanguage());
		return params;
	}

	/**
	 * Build parameters (upon Mobyt)
	 */
	public static RequestParam buildParams(MobytVo val){
		RequestParam params = new RequestParam();
		JSONObject mobyt = val.getJSON();
		List<ArgumentValue> values = new ArrayList<ArgumentValue>();
		JSONArray mobytFields;
		try {
			// If "mobyt" or "mobytFields" is missing, the outer catch leaves the list empty, but
			// the user uid below is still added.
			mobytFields = mobyt.getJSONObject("mobyt").getJSONArray("mobytFields");
			int lngtMobytFields = mobytFields.length();
			for (int i = 0; i < lngtMobytFields; i++) {
				try {
					ArgumentValue paramWrapper = new ArgumentValue();
					// Each argument is named after the field's integer "@uid" as a decimal string,
					// so 12 becomes "12".
					paramWrapper.setName(String.valueOf(mobytFields.getJSONObject(i).getJSONObject("mobytField").getInt("@uid")));
					// A non-empty "values" array is sent as a list of strings; an absent or empty
					// array falls back to the single "value" string.
					if(mobytFields.getJSONObject(i).getJSONObject("mobytField").has("values")){
						if(mobytFields.getJSONObject(i).getJSONObject("mobytField").getJSONArray("values").length()>0){
							List<String> listValue = new ArrayList<String>();
							for (int j = 0; j < mobytFields.getJSONObject(i).getJSONObject("mobytField").getJSONArray("values").length(); j++) {
								listValue.add(mobytFields.getJSONObject(i).getJSONObject("mobytField").getJSONArray("values").getString(j));
							}
							paramWrapper.setValue(listValue);
							values.add(paramWrapper);
						}else{
							paramWrapper.setValue(mobytFields.getJSONObject(i).getJSONObject("mobytField").getString("value"));
							values.add(paramWrapper);
						}
					}else{
						paramWrapper.setValue(mobytFields.getJSONObject(i).getJSONObject("mobytField").getString("value"));
						values.add(paramWrapper);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The user uid is appended last under the fixed name "-104" and is left out when null.
		if(val.getUserUid()!=null){
			ArgumentValue paramValue = new ArgumentValue();
			paramValue.setName("-104");
			paramValue.setValue(val.getUserUid());
			values.add(paramValue);
		}		
		params.setArguments(values);
		return params;
	}

	/**
	 * Returns null when no session is given; otherwise it returns a MUR_USER cookie holding the
	 * encoded user, sent on every path of the domain and valid for 100 days from the moment of the
	 * call.
	 */
	public static Cookie buildMurUserCookie(String murDomain, IUserSession murUser) {
		Cookie murUserCookie = null;
		if (murUser != null) {
			Date cookieExpiryDate = null;
			// Force 100 days expiration date
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_YEAR, 100);
			cookieExpiryDate = c.getTime();
			murUserCookie = new BasicClientCookie("MUR_USER", murUser.getEncodedMurUser());
			((BasicClientCookie) murUserCookie).setDomain(murDomain);
			((BasicClientCookie) murUserCookie).setExpiryDate(cookieExpiryDate);
			((BasicClientCookie) murUserCookie).setPath("/");
		}
		return murUserCookie;
	}
}

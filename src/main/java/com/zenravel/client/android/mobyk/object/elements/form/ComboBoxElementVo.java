/*
 * Describes a combo box form element whose choices come from an ElementProviderVo. The constructor
 * takes the provider from the JSON "provider" object or, failing that, builds one of type
 * REFERENTIEL from the referentiel uid. getReferentielUid then prefers that provider's ref id over
 * the raw "@attributes" value. The multi flag and the refUid attribute are read and written
 * directly on the element's JSON.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.elements.ElementProviderVo;

import org.json.JSONException;
import org.json.JSONObject;

public class ComboBoxElementVo extends AbstractAccessoryRowFormElementVo {
	
	private final static String TAG = "ComboBoxElementVo";

	private ElementProviderVo mProvider;
	
	public ComboBoxElementVo(JSONObject elementJson) throws MobyKException {
		super(elementJson);
		try {
			if(elementJSON.getJSONObject(typeName).has("provider")) {
				mProvider = new ElementProviderVo( elementJSON.getJSONObject(typeName).getJSONObject("provider") );
			}else{
				// mProvider is still null at this point, so getReferentielUid falls back to
				// @attributes.refUid, or to 0 when that is absent.
				JSONObject mJsonObject = new JSONObject();
				mJsonObject.put("refUid", getReferentielUid() );
				mJsonObject.put("type", "REFERENTIEL");
				mProvider = new ElementProviderVo( mJsonObject );
			}
		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e );
		}
	}

	
	/**
	 * Return the type of the element
	 * @return ElementType
	 */
	@Override
	public ElementType getType() {
		return ElementType.COMBO_BOX;
	}
	
	/**
	 * Get the referentiel unique id of the element
	 * @return int, the unique id of the referentiel
	 */
	@Override
	public int getReferentielUid() {
		// A provider ref id takes precedence, and setReferentielUid only changes the JSON
		// attribute, so that setter has no effect on the result while the provider carries an id.
		if(getProvider() != null && getProvider().getRefId() != null){
			return getProvider().getRefId();
		}else{
			try {
				if(elementJSON.getJSONObject(typeName).getJSONObject("@attributes").has("refUid"))
					return elementJSON.getJSONObject(typeName).getJSONObject("@attributes").getInt("refUid");
			} catch (JSONException e) {
				Log.e(TAG, "[getReferentielUid] failed to get refUid", e);
			}
		}
		// Also reached when @attributes is missing, because that lookup throws and the exception
		// is only logged.
		return 0;
	}
	
	public void setReferentielUid(int idRef){
		try {
			if(elementJSON.getJSONObject(typeName) != null)
				elementJSON.getJSONObject(typeName).getJSONObject("@attributes").put("refUid", idRef);
		} catch(JSONException e) {
			Log.e(TAG, "[setReferentielUid] failed to set refUid : " + idRef, e);
		}
	}
	
	public boolean isMulti(){
		try {
			// getBoolean also accepts the strings "true" and "false"; any other value is logged
			// and gives false.
			if(elementJSON.getJSONObject(typeName).has("multi"))
				return elementJSON.getJSONObject(typeName).getBoolean("multi");
		} catch(JSONException e) {
			Log.e(TAG, "[isMulti] failed to get multi", e);
		}
		return false;
	}
	
	public void setMulti(boolean isMulti){
		try {
			if(elementJSON.getJSONObject(typeName) != null)
				elementJSON.getJSONObject(typeName).put("multi", isMulti);
		} catch(JSONException e) {
			Log.e(TAG, "[setMulti] failed to set multi : " + isMulti, e);
		}
	}

	public ElementProviderVo getProvider() {
		return mProvider;
	}

	public void setProvider(ElementProviderVo provider) {
		this.mProvider = provider;
	}
}

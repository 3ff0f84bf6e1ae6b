/*
 * Describes an on/off switch form element that extends ElementVo directly, unlike the input
 * fields, and so parses its own required-message path. The constructor resolves the on-label,
 * off-label and required-message content paths once. The label color, size and font are read from
 * or written to the element's JSON on each call, with defaults when keys are absent or unreadable.
 * Resolving the label font needs an Android Context and is delegated to FontUtils.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.client.android.mobyk.utils.ColorUtils;
import com.zenravel.client.android.mobyk.utils.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchElementVo extends ElementVo {
	
	private final static String TAG = "SwitchElementVo";

	protected ContentPathVo switchLabelOnPath = null;
	protected ContentPathVo switchLabelOffPath = null;
	protected ContentPathVo requiredMessagePath = null;

	/**
	 * A missing type sub-object, or a path entry that is not a JSON object, is rethrown as
	 * MobyKException, so construction fails instead of returning an object with partial paths.
	 */
	public SwitchElementVo(JSONObject elementJson) throws MobyKException {
		super(elementJson);
		try {
			if(this.elementJSON.getJSONObject(typeName).has("switchLabelOnPath")) {
				this.switchLabelOnPath = new ContentPathVo( this.elementJSON.getJSONObject(typeName).getJSONObject("switchLabelOnPath") );
			}
			if(this.elementJSON.getJSONObject(typeName).has("switchLabelOffPath")) {
				this.switchLabelOffPath = new ContentPathVo( this.elementJSON.getJSONObject(typeName).getJSONObject("switchLabelOffPath") );
			}
			if(this.elementJSON.getJSONObject(typeName).has("requiredMessagePath")) {
				this.requiredMessagePath = new ContentPathVo( this.elementJSON.getJSONObject(typeName).getJSONObject("requiredMessagePath") );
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
		return ElementType.SWITCH;
	}
	
	/**
	 * The stored string goes through Color.parseColor, so "#FF0000" yields 0xFFFF0000; an
	 * unparseable string throws IllegalArgumentException, which is not caught here. An absent key
	 * or a failed lookup returns 0, which is fully transparent.
	 */
	public int getLabelTextColor(){
		try {
			if(this.elementJSON.getJSONObject(typeName).has("textColorLabel"))
				return Color.parseColor(this.elementJSON.getJSONObject(typeName).getString("textColorLabel"));
		} catch(JSONException e) {
			Log.e(TAG, "[getLabelTextColor] failed to get textColorLabel", e);
		}
		return 0;
    }
	
	/**
	 * The int color is converted to a string by ColorUtils.getHexColor before storage, because the
	 * getter reads a string and parses it.
	 */
	public void setLabelTextColor(int color){
		try {
			if(this.elementJSON.getJSONObject(typeName) != null)
				this.elementJSON.getJSONObject(typeName).put("textColorLabel", ColorUtils.getHexColor(color));
		} catch(JSONException e) {
			Log.e(TAG, "[setLabelTextColor] failed to set textColorLabel : " + color, e);
		}
	}
	
	/**
	 * Get the text size in sp of the switch label on/off
	 * 
	 * @return int, the text size, or 14 if it's not specified
	 */
	public int getLabelTextSize(){
		// The same 14 is returned when the type sub-object is missing or fontSizeLabel is not an
		// integer, because the exception is only logged.
		int size = 14;
		try {
			if(this.elementJSON.getJSONObject(typeName).has("fontSizeLabel"))
				size = this.elementJSON.getJSONObject(typeName).getInt("fontSizeLabel");
		} catch(JSONException e) {
			Log.e(TAG, "[getLabelTextSize] failed to get fontSizeLabel", e);
		}
		return size;
	}
	
	public void setLabelTextSize(int size){
		try {
			if(this.elementJSON.getJSONObject(typeName) != null)
				this.elementJSON.getJSONObject(typeName).put("fontSizeLabel", size);
		} catch(JSONException e) {
			Log.e(TAG, "[setLabelTextSize] failed to set fontSizeLabel : " + size, e);
		}
	}
	    
	/**
	 * Retourne la police du label du switch on/off
	 * 
	 * @param context, Context
	 * @return Typeface
	 */
	public Typeface getLabelFont(Context context) {
		// fontName keeps this initial value when fontFaceLabel is absent or unreadable, and
		// FontUtils receives it in either case.
		String fontName = "";
		try {
			if(this.elementJSON.getJSONObject(typeName).has("fontFaceLabel")) {
				fontName = this.elementJSON.getJSONObject(typeName).getString("fontFaceLabel");
			}
		} catch(JSONException e) {
			Log.e(TAG, "[getLabelFont] failed to get fontFaceLabel", e);
		}
		return FontUtils.getFont(context, fontName );
	}
	
	/**
	 * Get the switchLabelOffPath
	 * 
	 * @return ContentPathVo
	 */
	public ContentPathVo getSwitchLabelOffPath() {
		return switchLabelOffPath;
	}
	
	/**
	 * Get the switchLabelOnPath
	 * 
	 * @return ContentPathVo
	 */
	public ContentPathVo getSwitchLabelOnPath() {
		return switchLabelOnPath;
	}

	/**
	 * Get the requiredMessagePath
	 * 
	 * @return ContentPathVo
	 */
	public ContentPathVo getRequiredMessagePath() {
		return requiredMessagePath;
	}
}

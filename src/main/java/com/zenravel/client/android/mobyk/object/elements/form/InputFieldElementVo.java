/*
 * Describes a text input form element backed by the element's JSON sub-object named by typeName.
 * The constructor resolves three optional content paths (prompt, validator message, required
 * message) once. The validator, input type and text alignment are read from or written to the JSON
 * on each call, with defaults when a key is missing or unreadable. Subclasses such as the
 * accessory-row and text-area elements reuse this parsing and override getType.
 */
package com.zenravel.client.android.mobyk.object.elements.form;

import android.util.Log;
import android.view.Gravity;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.enums.InputType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;

import org.json.JSONException;
import org.json.JSONObject;

public class InputFieldElementVo extends ElementVo {

	private final static String TAG = "InputFieldElementVo";

	protected ContentPathVo promptPath = null;
	protected ContentPathVo validatorMessagePath = null;
	protected ContentPathVo requiredMessagePath = null;
	
	/**
	 * A missing type sub-object, or a path entry that is not a JSON object, surfaces as
	 * MobyKException instead of only being logged.
	 */
	public InputFieldElementVo(JSONObject elementJson) throws MobyKException {
		super(elementJson);
		try {
			if(this.elementJSON.getJSONObject(typeName).has("promptPath")) {
				this.promptPath = new ContentPathVo( this.elementJSON.getJSONObject(typeName).getJSONObject("promptPath") );
			}
			if(this.elementJSON.getJSONObject(typeName).has("validatorMessagePath")) {
				this.validatorMessagePath = new ContentPathVo( this.elementJSON.getJSONObject(typeName).getJSONObject("validatorMessagePath") );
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
		return ElementType.INPUTFIELD;
	}
	
	/**
	 * Returns null, not an empty string, when no validator is configured.
	 */
	public String getValidator(){
		try {
			if(this.elementJSON.getJSONObject(typeName).has("validator") )
				return this.elementJSON.getJSONObject(typeName).getString("validator");
		} catch(JSONException e) {
			Log.e(TAG, "[getValidator] failed to get validator", e);
		}
		return null;
	}
	
	public void setValidator(String validator) {
		try {
			if(this.elementJSON.getJSONObject(typeName) != null)
				this.elementJSON.getJSONObject(typeName).put("validator", validator);
		} catch(JSONException e) {
			Log.e(TAG, "[setValidator] failed to set validator : " + validator, e);
		}
	}
	
	/**
	 * The stored value is an integer code mapped through InputType.getType; a non-integer value is
	 * logged and DEFAULT is returned.
	 */
	public InputType getInputType() {
		try {
			if(this.elementJSON.getJSONObject(typeName).has("inputType") )
				return InputType.getType(this.elementJSON.getJSONObject(typeName).getInt("inputType"));
		} catch(JSONException e) {
			Log.e(TAG, "[getInputType] failed to get inputType", e);
		}
		return InputType.DEFAULT;
	}
	
	/**
	 * Stores the enum's integer code; a null inputType throws NullPointerException, which the
	 * JSONException handler does not catch.
	 */
	public void setInputType(InputType inputType) {
		try {
			if(this.elementJSON.getJSONObject(typeName) != null)
				this.elementJSON.getJSONObject(typeName).put("inputType", inputType.getValue() );
		} catch(JSONException e) {
			Log.e(TAG, "[setInputType] failed to set inputType : " + inputType.name(), e);
		}
	}

	/**
	 * @return the promptPath
	 */
	public ContentPathVo getPromptPath() {
		return promptPath;
	}

	/**
	 * @return the validatorMessagePath
	 */
	public ContentPathVo getValidatorMessagePath() {
		return validatorMessagePath;
	}

	/**
	 * @return the requiredMessagePath
	 */
	public ContentPathVo getRequiredMessagePath() {
		return requiredMessagePath;
	}
	
	/**
	 * Maps textAlign 0 to CENTER, 1 to START and 2 to END; any other number, a missing key or a
	 * non-integer value leaves START, so textAlign 5 yields Gravity.START.
	 */
	public int getHAlign(){
		int hAlign = Gravity.START;
		try {
			if(elementJSON.getJSONObject(typeName).has("textAlign"))
			{
				int align = elementJSON.getJSONObject(typeName).getInt("textAlign");
				if (align == 0)
					hAlign = Gravity.CENTER;
				else if (align == 1){
					// left alignment: keep START
				}else if (align == 2)
					hAlign = Gravity.END;
			}
		} catch(JSONException e) {
			Log.e(TAG, "[getHAlign] failed to get textAlign", e);
		}
		return hAlign;
	}
}

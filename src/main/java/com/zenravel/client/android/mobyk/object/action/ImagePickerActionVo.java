/*
 * Image picker action that reads an element uid, a preview string and a storage string from its
 * JSON, plus an optional storage variable, on top of the base action fields. The no-argument
 * constructor leaves all of them null.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.exception.MobyKException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePickerActionVo  extends ActionVo {

	String storageVariable;
	private static final String TAG = ImagePickerActionVo.class.getSimpleName();
	
	private String mImageElementUid;
	private String mSource;
	private String mStorageVariable;
	private String mPreview;

	
	public ImagePickerActionVo() {
		super();
	}

	public ImagePickerActionVo(JSONObject jsonObject) throws MobyKException {
		super(jsonObject);


		try {

			// "elementUid", "preview" and "storage" are required and a missing one throws as a
			// MobyKException; the "storage" string is what getSource returns.
			mImageElementUid = jsonObject.getString("elementUid");
			mPreview = jsonObject.getString("preview");
			mSource = jsonObject.getString("storage");

			if ( jsonObject.has("storageVariable") ) {
				mStorageVariable = jsonObject.getString("storageVariable");
			}

		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e);
		}
	}

	public String getImageElementUid() {
		return mImageElementUid;
	}

	public String getSource() {
		return mSource;
	}

	public String getPreview() {
		return mPreview;
	}

	public String getStorageVariable() {
		return mStorageVariable;
	}
}

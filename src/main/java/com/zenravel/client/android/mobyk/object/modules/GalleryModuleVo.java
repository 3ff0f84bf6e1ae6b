/*
 * Wraps the JSON description of a gallery module, which the superclass holds in jsonObjet, and
 * reads or writes its settings under the nested "module" object. The constructor resolves the
 * gallery media field once, either as a plain "galleryField" string or as "./#" plus the numeric
 * "galleryFieldId". getWaitingMobytFieldsId adds that id to the parent's list of ids. The footer
 * and cell accessors go straight to the JSON, so a setter's change is seen by the next getter. The
 * footer skin path is kept outside the JSON and is checked by footerSkinNotComplete.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.graphics.Color;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.utils.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryModuleVo extends BodyModuleVo {

	private static final String TAG = "GalleryModuleVo";

	private static final long serialVersionUID = 1L;
	/**
	 * Not part of the JSON; null until a caller supplies a path with setFooterSkinPath, which is
	 * what footerSkinNotComplete tests.
	 */
	protected String footerSkinPath=null;

	/**
	 * Holds either the raw "galleryField" string or "./#" followed by an id; stays null when the
	 * module has neither key.
	 */
	private String mGalleryField;	
	
	/**
	 * "galleryField" wins when both keys exist; for example "galleryFieldId" 42 gives "./#42". A
	 * missing "module" object or a non-integer id raises JSONException, which is rethrown as
	 * MobyKException so the object is never built half-read.
	 */
	public GalleryModuleVo(JSONObject json) throws MobyKException{
		super(json);
		try {
			if (this.jsonObjet.getJSONObject("module").has("galleryField")) {
				mGalleryField = this.jsonObjet.getJSONObject("module").getString("galleryField");
			}else if (this.jsonObjet.getJSONObject("module").has("galleryFieldId")) {
				mGalleryField = "./#"+this.jsonObjet.getJSONObject("module").getInt("galleryFieldId");
			}	
		} catch (JSONException e) {
            throw new MobyKException(e.getMessage(),e);
		}
	}

    @Override
    @Deprecated
    public ModuleType getType() {
        return ModuleType.GALLERY;
    }

    @Override
	public boolean containElement() {
		return true;
	}
	
	/**
	 * Reads the "cellheight" key, the same key the list and map modules use for their cell height;
	 * returns 0 when the key is absent or unreadable.
	 */
	public int getFooterHeight() {
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellheight")) return this.jsonObjet.getJSONObject("module").getInt("cellheight");
			
		} catch (JSONException e) {
			Log.e(TAG, "[getFooterHeight] failed to module cellheight",e);
		}
		return 0;		
	}
	public String getGalleryMediaField(){
		return mGalleryField;
	}
	public void setGalleryMediaField(String mediaField){
		this.mGalleryField = mediaField;
	}
	@Override
	public Integer[] getWaitingMobytFieldsId() {
		Integer[] ids=super.getWaitingMobytFieldsId();
		if (getGalleryMediaField()!=null && getGalleryMediaField().contains("./#")){
			Integer mapFieldId = Integer.valueOf(getGalleryMediaField().replace("./#", ""));
			Integer[] idsTmp = new Integer[ids.length+1];
	        System.arraycopy(ids, 0, idsTmp, 0, ids.length);
	        idsTmp[idsTmp.length-1] = mapFieldId;
	        ids = idsTmp;
		}
		return ids;
	}	

	/**
	 * The stored value is a color string for Color.parseColor, which throws
	 * IllegalArgumentException on a malformed string; that is not caught here. An absent key gives
	 * 0.
	 */
	public int getFooterBackgroundColor(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("footerBackgroundColor")) return Color.parseColor(this.jsonObjet.getJSONObject("module").getString("footerBackgroundColor"));
			
		} catch (JSONException e) {
			Log.e(TAG, "[getFooterBackgroundColor] failed to module footerBackgroundColor",e);
		}
		return 0;
	}
	
	/**
	 * Stores the int as the string ColorUtils.getHexColor produces, because
	 * getFooterBackgroundColor reads this key with getString and parses it.
	 */
	public void setFooterBackgroundColor(int footerBackgroundColorHex) {
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("footerBackgroundColor", ColorUtils.getHexColor(footerBackgroundColorHex));
		} catch (JSONException e) {
			Log.e(TAG, "[setFooterBackgroundColor] failed to set module footerBackgroundColor  : "+footerBackgroundColorHex, e);
		}		
	}	
	
	
	/**
	 * Shares the "cellbgskin" key with the cell skin of the other modules; 0 means no skin, which
	 * footerSkinNotComplete treats as nothing to load.
	 */
	public int getFooterSkinId(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellbgskin")) return this.jsonObjet.getJSONObject("module").getInt("cellbgskin");
			
		} catch (JSONException e) {
			Log.e(TAG, "[getFooterSkinId] failed to module cellbgskin",e);
		}
		return 0;		
	}
	
	public void setFooterSkinId(int footerBgSkinId){
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgskin", footerBgSkinId);
		} catch (JSONException e) {
			Log.e(TAG, "[setFooterSkinId] failed to set module cellbgskin  : "+footerBgSkinId, e);
		}		
	}
	
	public String getFooterSkinPath(){
		return footerSkinPath;	
	}	

	public void setFooterSkinPath(String path){
		footerSkinPath=path;	
	}
	
	/**
	 * True only when the background type is "cellbgskin", the skin id is above 0 and no path has
	 * been set. For example, type "cellbgskin", skin 5 and a null path give true; after
	 * setFooterSkinPath it gives false.
	 */
	public boolean footerSkinNotComplete(){
		boolean bg=false;
		
		bg = "cellbgskin".equals(this.getCellBgType()) && this.getFooterSkinId()>0 && footerSkinPath==null;
		
		return bg;
	}
	
	/**
	 * getString throws when "cellbgtype" is missing, so a missing type is logged and comes back as
	 * null; footerSkinNotComplete then yields false.
	 */
	public String getCellBgType(){
		String bgType=null;
		try {
			bgType=this.jsonObjet.getJSONObject("module").getString("cellbgtype");			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBgType] failed to module cellbgtype",e);
		}
		return bgType;
	}	

	/**
	 * Same parsing as the footer color: a color string read with Color.parseColor, or 0 when the
	 * key is absent.
	 */
	public int getCellBackgroundColor() {
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellbgcolor")) return Color.parseColor(this.jsonObjet.getJSONObject("module").getString("cellbgcolor"));
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBackgroundColor] failed to module cellbgcolor",e);
		}
		return 0;
	}

	public void setCellBackgroundColor(int cellBackgroundColorHex) {
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgcolor", ColorUtils.getHexColor(cellBackgroundColorHex));
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBackgroundColor] failed to set module cellbgcolor  : "+cellBackgroundColorHex, e);
		}			
	}
	
	
	/**
	 * isNull is true for both a missing key and a JSON null, and either case returns null. A value
	 * that is not an object throws JSONException, which is logged, and null is returned.
	 */
	public BGShadeVo getCellBGShade() {
		try {
			if (this.jsonObjet.getJSONObject("module").isNull("cellbgshade")==false) return new BGShadeVo(this.jsonObjet.getJSONObject("module").getJSONObject("cellbgshade"));
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBGShade] failed to module cellbgshade",e);
		}
		return null;
	}

	/**
	 * Replaces any earlier shade with the JSON form of the given one, so getCellBGShade builds a
	 * new BGShadeVo from it.
	 */
	public void setCellBGShade(BGShadeVo cellbgshade) {
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgshade", cellbgshade.toJson());
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBGShade] failed to set module cellbgshade  : "+cellbgshade.toJson(), e);
		}				
	}		



}

/*
 * Wraps the JSON description of a map module and reads or writes its cell settings under the
 * nested "module" object. The constructor resolves the map field once, either as a "mapField"
 * string or as "./#" plus the numeric "mapFieldId". getWaitingMobytFieldsId adds that id to the
 * parent's list of ids. The cell skin path is kept outside the JSON, and the cell color may be
 * stored either as a number or as a color string.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.graphics.Color;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.BGShadeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MapModuleVo extends BodyModuleVo {

	
	private static final String TAG = "MapModuleFacade";
	private static final long serialVersionUID = 1L;
	/**
	 * Not saved in the JSON; null until setCellSkinPath is called, and cellSkinNotComplete tests
	 * for it.
	 */
	private String cellSkinVoPath=null;	
	
	/**
	 * Either the raw "mapField" string or "./#" plus an id; null when the module has neither key.
	 */
	protected String mMapField=null;	
	

	/**
	 * "mapField" takes priority over "mapFieldId"; for example an id of 12 gives "./#12". A
	 * JSONException from a missing "module" object or a non-integer id is rethrown as
	 * MobyKException.
	 */
	public MapModuleVo(JSONObject json) throws MobyKException{
		super(json);
		try {
			if (this.jsonObjet.getJSONObject("module").has("mapField")) {
				mMapField = this.jsonObjet.getJSONObject("module").getString("mapField");
			}else if (this.jsonObjet.getJSONObject("module").has("mapFieldId")) {
				mMapField = "./#"+this.jsonObjet.getJSONObject("module").getInt("mapFieldId");
			}
		} catch (JSONException e) {
            throw new MobyKException(e.getMessage(),e);
		}
	}

    @Override
    @Deprecated
    public ModuleType getType() {
        return ModuleType.MAP;
    }

    @Override
	public boolean containElement() {
		return true;
	}
	public String getMapField(){
		return mMapField;
	}	
	@Override
	public Integer[] getWaitingMobytFieldsId() {
		Integer[] ids=super.getWaitingMobytFieldsId();
		if (getMapField()!=null && getMapField().contains("./#")){
			Integer mapFieldId = Integer.valueOf(getMapField().replace("./#", ""));
			Integer[] idsTmp = new Integer[ids.length+1];
	        System.arraycopy(ids, 0, idsTmp, 0, ids.length);
	        idsTmp[idsTmp.length-1] = mapFieldId;
	        ids = idsTmp;
		}
		return ids;
	}	

	/**
	 * Returns 0 when "cellheight" is absent or unreadable.
	 */
	public int getCellHeight(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellheight")) return this.jsonObjet.getJSONObject("module").getInt("cellheight");
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellHeight] failed to get module cellheight",e);
		}
		return 0;
	}
	
	public void setCellHeight(int cellHeight){
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellheight", cellHeight);
		} catch (JSONException e) {
			Log.e(TAG, "[setCellHeight] failed to set module cellheight  : "+cellHeight, e);
		}		
	}	
	
	/**
	 * 0 means no skin, so cellSkinNotComplete stays false.
	 */
	public int getCellSkinId(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellbgskin")) return this.jsonObjet.getJSONObject("module").getInt("cellbgskin");
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellSkinId] failed to get module cellbgskin",e);
		}
		return 0;		
	}
	
	public void setCellSkinId(int cellSkinId){
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgskin", cellSkinId);
		} catch (JSONException e) {
			Log.e(TAG, "[setCellSkinId] failed to set module cellbgskin  : "+cellSkinId, e);
		}		
	}
	
	
	public String getCellSkinPath(){
		return cellSkinVoPath;	
	}
	
	public void setCellSkinPath(String path){
		cellSkinVoPath=path;	
	}	
	
	/**
	 * True only when the type is "cellbgskin", the skin id is above 0 and the path is still null.
	 */
	public boolean cellSkinNotComplete(){
		boolean bg=false;
		
		bg = "cellbgskin".equals(this.getCellBgType()) && this.getCellSkinId()>0 && cellSkinVoPath==null;
		
		return bg;
	}


	/**
	 * A missing "cellbgtype" is logged and returned as null, because getString throws for an
	 * absent key.
	 */
	public String getCellBgType(){
		String bgType=null;
		try {
			bgType=this.jsonObjet.getJSONObject("module").getString("cellbgtype");			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBgType] failed to get module cellbgtype",e);
		}
		return bgType;
	}
	
	/**
	 * Putting null through org.json removes the key, and getCellBgType then returns null.
	 */
	public void setCellBgType(String cellBgType){
		try {
			this.jsonObjet.getJSONObject("module").put("cellbgtype", cellBgType);
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBgType] failed to set module cellbgtype  : "+cellBgType, e);
		}		
	}	
	
	

	/**
	 * Takes two stored forms: a JSON number is returned as its int value, and anything else is
	 * read as a string for Color.parseColor. This lets the numbers written by
	 * setCellBackgroundColor and any color strings both be read.
	 */
	public int getCellBackgroundColor(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellbgcolor")) {
				Object cellBgColor = this.jsonObjet.getJSONObject("module").get("cellbgcolor");
				if (cellBgColor instanceof Number) return ((Number) cellBgColor).intValue();
				return Color.parseColor(this.jsonObjet.getJSONObject("module").getString("cellbgcolor"));
			}
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBackgroundColor] failed to get module cellbgcolor",e);
		}
		return 0;
	}
	
	/**
	 * Stores the raw int rather than a string; for example 0xFF00FF00 is saved as -16711936 and
	 * returned unchanged through the Number branch of the getter.
	 */
	public void setCellBackgroundColor(int cellBackgroundColor){
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgcolor", cellBackgroundColor);
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBackgroundColor] failed to set module cellbgcolor  : "+cellBackgroundColor, e);
		}			
	}


	/**
	 * isNull covers both a missing key and a JSON null, each giving null; a value that is not an
	 * object is logged and also gives null.
	 */
	public BGShadeVo getCellBGShade() {
		try {
			if (this.jsonObjet.getJSONObject("module").isNull("cellbgshade")==false) return new BGShadeVo(this.jsonObjet.getJSONObject("module").getJSONObject("cellbgshade"));
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBGShade] failed to get module cellbgshade",e);
		}
		return null;
	}

	/**
	 * Replaces any earlier shade with the JSON form of the given one.
	 */
	public void setCellBGShade(BGShadeVo cellbgshade) {
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgshade", cellbgshade.toJson());
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBGShade] failed to set module cellbgshade  : "+cellbgshade.toJson(), e);
		}				
	}	


}

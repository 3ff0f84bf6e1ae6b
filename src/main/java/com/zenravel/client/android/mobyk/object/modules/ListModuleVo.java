/*
 * Wraps the JSON description of a list module and reads or writes its cell layout and cell
 * background settings under the nested "module" object. Each getter falls back to a default when a
 * key is absent or unreadable, and each setter writes back into the same JSON, so later reads see
 * the change. The cell skin path is kept outside the JSON and is checked by cellSkinNotComplete.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.graphics.Color;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.BGShadeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class ListModuleVo extends BodyModuleVo {

	private static final String TAG = "ListModuleVo";
	private static final long serialVersionUID = 1L;
	/**
	 * Not saved in the JSON; null until setCellSkinPath supplies it, which cellSkinNotComplete
	 * relies on.
	 */
	private String cellSkinVoPath=null;
	
	public ListModuleVo(JSONObject json) throws MobyKException{
		super(json);

	}

    @Override
    @Deprecated
    public ModuleType getType() {
        return ModuleType.LIST;
    }

    @Override
	public boolean containElement() {
		return true;
	}
	
	
	/**
	 * Returns 0 when "cellheight" is absent or cannot be read as an int.
	 */
	public int getCellHeight(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellheight")) return this.jsonObjet.getJSONObject("module").getInt("cellheight");
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellHeight] failed to get cellheight",e);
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
	 * Defaults to 1 when "columns" is absent or unreadable, so a list without the key lays out as
	 * a single column.
	 */
	public int getColumns(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("columns")) return this.jsonObjet.getJSONObject("module").getInt("columns");
			
		} catch (JSONException e) {
			Log.e(TAG, "[getColumns] failed to get module columns",e);
		}
		return 1;
	}
	
	public void setColumns(int columns){
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("columns", columns);
		} catch (JSONException e) {
			Log.e(TAG, "[setColumns] failed to set module columns  : "+columns, e);
		}		
	}
	
	/**
	 * 0 means no cell skin and keeps cellSkinNotComplete false.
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
	 * True only when the type is "cellbgskin", the skin id is above 0 and no path is set yet. For
	 * example, type "cellbgskin" with skin 3 is incomplete until setCellSkinPath is called.
	 */
	public boolean cellSkinNotComplete(){
		boolean bg=false;
		
		bg = "cellbgskin".equals(this.getCellBgType()) && this.getCellSkinId()>0 && cellSkinVoPath==null;
		
		return bg;
	}


	/**
	 * A missing "cellbgtype" makes getString throw; the error is logged and null is returned.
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
	 * With org.json, putting a null value removes the key, so after that getCellBgType logs and
	 * returns null.
	 */
	public void setCellBgType(String cellBgType){
		try {
			this.jsonObjet.getJSONObject("module").put("cellbgtype", cellBgType);
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBgType] failed to set module cellbgtype  : "+cellBgType, e);
		}		
	}	
	
	

	/**
	 * Expects a color string for Color.parseColor, which throws IllegalArgumentException on a
	 * malformed value; an absent key gives 0.
	 */
	public int getCellBackgroundColor(){
		try {
			if (this.jsonObjet.getJSONObject("module").has("cellbgcolor")) return Color.parseColor(this.jsonObjet.getJSONObject("module").getString("cellbgcolor"));
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBackgroundColor] failed to get module cellbgcolor",e);
		}
		return 0;
	}
	
	/**
	 * Writes eight uppercase hex digits as AARRGGBB; for example 0xFF00FF00 becomes "#FF00FF00". A
	 * negative int is printed as its unsigned 32-bit value, so the alpha byte is kept and
	 * getCellBackgroundColor parses it back to the same int.
	 */
	public void setCellBackgroundColor(int cellBackgroundColor){
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgcolor", String.format("#%08X", cellBackgroundColor));
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBackgroundColor] failed to set module cellbgcolor  : "+cellBackgroundColor, e);
		}			
	}


	/**
	 * A missing or null "cellbgshade" returns null; a value that is not an object is logged and
	 * also returns null.
	 */
	public BGShadeVo getCellBGShade() {
		try {
			if (this.jsonObjet.getJSONObject("module").isNull("cellbgshade")==false) return new BGShadeVo(this.jsonObjet.getJSONObject("module").getJSONObject("cellbgshade"));
			
		} catch (JSONException e) {
			Log.e(TAG, "[getCellBGShade] failed to get module cellbgshade",e);
		}
		return null;
	}

	public void setCellBGShade(BGShadeVo cellbgshade) {
		try {
			if (this.jsonObjet.getJSONObject("module")!=null) this.jsonObjet.getJSONObject("module").put("cellbgshade", cellbgshade.toJson());
		} catch (JSONException e) {
			Log.e(TAG, "[setCellBGShade] failed to set module cellbgshade  : "+cellbgshade.toJson(), e);
		}				
	}	
}

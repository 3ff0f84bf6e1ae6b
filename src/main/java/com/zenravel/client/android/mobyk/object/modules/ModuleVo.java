/*
 * Wraps one module's JSON description, which keeps its data under a "module" object with an
 * "@attributes" child, and gives typed getters and setters over that same JSONObject. The
 * constructor reads the entity, header content path, custom class, triggers and tags once into
 * fields. Most other getters re-read the JSON on each call, log any JSONException and return a
 * default (null, 0 or false). Elements are built lazily from the "elements" array through
 * ComponentFactory and cached until setElements replaces them. Setters write into the shared
 * JSONObject, so getJsonObjet and toString show every change, while the fields parsed at
 * construction keep their first values.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.graphics.Color;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.ISubscriber;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply getType and containElement; as an ISubscriber the module is identified by its
 * uid.
 */
public abstract class ModuleVo implements Serializable, ISubscriber{

	private static final String TAG = "ModuleVo";

	private static final long serialVersionUID = 1L;

	public static final String BG_TYPE_COLOR = "bgcolor";

	public static final String BG_TYPE_SKIN = "bgskin";

	public static final String BG_TYPE_SHADE = "bgshade";

	/**
	 * Held by reference as passed to the constructor; every setter writes into its "module"
	 * object.
	 */
	protected JSONObject jsonObjet;

	/**
	 * Either the "entity" attribute as given, or "#" followed by a positive famId; stays null when
	 * neither applies.
	 */
	protected String mEntity;

	protected String skinPath = null;

	/**
	 * Null means not yet built from the JSON; elementsNotComplete reports exactly this state.
	 */
	protected List<ElementVo> elements = null;

	protected String customClass = null;
	
	protected ContentPathVo headerContentPath = null;

	public ModuleVo(JSONObject module) throws MobyKException {
		try {
			jsonObjet = module;

            // "entity" takes precedence over "famId"; for example famId 12 gives "#12", while
            // famId 0 or below leaves mEntity null.
            if(jsonObjet.getJSONObject("module").getJSONObject("@attributes").has("entity")){
                mEntity = jsonObjet.getJSONObject("module").getJSONObject("@attributes").getString("entity");
            }else if(jsonObjet.getJSONObject("module").getJSONObject("@attributes").has("famId")){
                int famId = jsonObjet.getJSONObject("module").getJSONObject("@attributes").getInt("famId");
                if(famId > 0){
                    mEntity = "#" + famId;
                }
            }

			if (jsonObjet.getJSONObject("module").has("headerContentPath")){
				// The path may arrive as an object or as a string; a value of any other type is
				// ignored and headerContentPath stays null.
				if(jsonObjet.getJSONObject("module").get("headerContentPath") instanceof JSONObject) {
					headerContentPath = new ContentPathVo(jsonObjet.getJSONObject("module").getJSONObject("headerContentPath"));
				}
				else if(jsonObjet.getJSONObject("module").get("headerContentPath") instanceof String){
					headerContentPath = new ContentPathVo(jsonObjet.getJSONObject("module").getString("headerContentPath"));
				}
			}

			if (jsonObjet.getJSONObject("module").has("customClass")) {
				customClass = jsonObjet.getJSONObject("module").getString("customClass");

			}

			// Without a "triggers" key the triggers map stays null, which callers such as
			// getWaitingMobytFieldsId check for.
			if(jsonObjet.getJSONObject("module").has("triggers")) {
				triggers = new HashMap<String, List<MacroScriptVo>>();
				JSONObject myTriggers = jsonObjet.getJSONObject("module").getJSONObject("triggers");
				Iterator<String> keys = myTriggers.keys();
				while(keys.hasNext()) {
					String key = keys.next();
                    // Keys equal to the NONE event value are skipped, so no list is stored under
                    // it.
                    if(key.equals(EventTypeEnum.NONE.getValue()) == false) {
                        List<MacroScriptVo> trigger = MacroScriptVo.generateTriggetEventList(myTriggers.getJSONArray(key));
                        triggers.put(key, trigger);
                    }
                }
			}

			// Created before the key check, so getTags returns an empty list rather than null when
			// the JSON has no "tags".
			tags = new ArrayList<String>();
			if(jsonObjet.getJSONObject("module").has("tags") ) {
				JSONArray tagsJson = jsonObjet.getJSONObject("module").getJSONArray("tags");
				for(int i=0;i<tagsJson.length();i++){
					tags.add(tagsJson.getString(i));
				}
			}
		} catch (JSONException e) {
			// Any malformed value above aborts construction and is rethrown with its message and
			// cause.
			throw new MobyKException(e.getMessage(), e);
		}
	}

	public JSONObject getJsonObjet() {
		return jsonObjet;
	}

	/**
	 * get the "uid" field of @attribute in JSON, NULL if error
	 * @return
	 */
	public String getUid(){
		try {
			return jsonObjet.getJSONObject("module").getJSONObject("@attributes").getString("uid");
		} catch (JSONException e) {
			Log.e(TAG, "[getUid] failed to get module @attributes uid", e);
		}
		return null;
	}

	/**
	 * get module entity value, if entity contains # its a family
	 * @return
	 */
	@Deprecated
	public int getFamId(){
		// Strips every "#" and parses the rest, so "#12" gives 12; an entity without "#" gives 0,
		// and non-numeric text makes Integer.valueOf throw NumberFormatException.
		if(mEntity != null && mEntity.contains("#")) {
			return Integer.valueOf(mEntity.replace("#", ""));
		}
		return 0;
	}

	public String getEntity(){
		return mEntity;
	}

	/**
	 * get the "title" field of JSON, NULL if error
	 * @return
	 */
	public String getTitle(){
		try {
			return jsonObjet.getJSONObject("module").getString("title");
		} catch (JSONException e) {
			Log.e(TAG, "[getTitle] failed to get module title", e);
		}
		return null;
	}

	/**
	 * set the "famId" field of @attribute in JSON
	 */
	public void setFamId(int famId){
		try {
			if( jsonObjet.getJSONObject("module").getJSONObject("@attributes") != null ) {
				// Writes only to the JSON; mEntity keeps the value read in the constructor.
				jsonObjet.getJSONObject("module").getJSONObject("@attributes").put("famId", famId);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setFamId] failed to set module @attributes famId : "+famId, e);
		}
	}


	/**
	 * get the "bgcolor" field of JSON, 0 if error
	 * @return
	 */
	public int getBackgroundColor(){
		try {
			if (jsonObjet.getJSONObject("module").has("bgcolor")){
				// An unparsable color string is caught below and also yields 0, the same int as a
				// parsed fully transparent black.
				return Color.parseColor(jsonObjet.getJSONObject("module").getString("bgcolor"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getBackgroundColor] failed to get module bgcolor", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "[getBackgroundColor] failed to parse module bgcolor", e);
		}
		return 0;
	}

	/**
	 * set the "bgcolor" field of JSON
	 */
	public void setBackgroundColor(String backgroundColor){
		try {
			if( jsonObjet.getJSONObject("module") != null ) {
				jsonObjet.getJSONObject("module").put("bgcolor", backgroundColor);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setBackgroundColor] failed to set module bgcolor  : "+backgroundColor, e);
		}
	}

	/**
	 * get the "bgskin" field of JSON, 0 if error
	 * @return
	 */
	public int getSkinId(){
		try {
			if (jsonObjet.getJSONObject("module").has("bgskin")){
				// getInt can also convert a numeric string such as "7"; a value it cannot convert
				// is logged and yields 0.
				return jsonObjet.getJSONObject("module").getInt("bgskin");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getSkinId] failed to get module bgskin", e);
		}
		return 0;
	}

	/**
	 * set the "bgskin" field of JSON
	 */
	public void setSkinId(int skinId){
		try {
			if( jsonObjet.getJSONObject("module") != null ) {
				jsonObjet.getJSONObject("module").put("bgskin", skinId);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setSkinId] failed to set module bgskin  : "+skinId, e);
		}
	}

	public String getSkinPath() {
		return skinPath;
	}

	public void setSkinPath(String skinPath) {
		this.skinPath = skinPath;
	}

	public boolean skinNotComplete(){
		// True when the background is a skin with a positive id but setSkinPath has not yet
		// supplied the resolved path.
		return BG_TYPE_SKIN.equals(getBgType()) && getSkinId() > 0 && skinPath == null;
	}

	/**
	 * get the "id" field of @attribute in JSON, 0 if error
	 * @return
	 */
	@Deprecated
	public int getIntType(){
		try {
			return jsonObjet.getJSONObject("module").getJSONObject("@attributes").getInt("id");
		} catch (JSONException e) {
			Log.e(TAG, "[getIntType] failed to get module @attributes id", e);
		}
		return 0;
	}

	/**
	 * set the "id" field of @attribute in JSON
	 */
	@Deprecated
	public void setIntType(int intType){
		try {
			jsonObjet.getJSONObject("module").getJSONObject("@attributes").put("id", intType);
		} catch (JSONException e) {
			Log.e(TAG, "[setIntType] failed to set module @attributes id : "+intType, e);
		}
	}

	/**
	 * get the "type" field of @attribute, the key of the int type if missing, NULL if error
	 * @return
	 */
	public String getStringType(){
		try {
			if(jsonObjet.getJSONObject("module").getJSONObject("@attributes").has("type")){
				return jsonObjet.getJSONObject("module").getJSONObject("@attributes").getString("type");
			}
			else{
				// Falls back to the numeric "id" attribute mapped through ModuleType; if "id" is
				// absent getIntType logs and passes 0.
				return ModuleType.getModuleType(getIntType()).getKey();
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getStringType] failed to get module @attributes type", e);
		}
		return null;
	}

	@Deprecated
	public abstract ModuleType getType();

	@Override
	public String toString() {
		return jsonObjet.toString();
	}

	public boolean elementsNotComplete(){
		return elements == null;
	}

	public List<ElementVo> getElements() {
		// Built only on first use; a JSON error part way through keeps the elements read so far,
		// which are still sorted and cached.
		if(elements == null) {
			elements = new ArrayList<ElementVo>();
			try {
				if ( jsonObjet.getJSONObject("module").has("elements")){

					JSONArray elementsJson = jsonObjet.getJSONObject("module").getJSONArray("elements");

					for (int i=0;i < elementsJson.length(); i++){
						JSONObject obj = elementsJson.getJSONObject(i);
						ElementVo element = ComponentFactory.getInstance().getElementVo(obj);
						// Objects the factory cannot turn into an element are dropped rather than
						// stored as null.
						if (element != null) {
							elements.add(element);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(TAG, "[getElements] failed to get module elements", e);
			}
			// Orders elements by ElementVo's natural ordering, so the list order can differ from
			// the JSON array order.
			Collections.sort(elements);
		}
		return elements;
	}

	public void setElements(List<ElementVo> elements) {
		this.elements = elements;
	}

	public abstract boolean containElement();

	/**
	 * get the "height" field of JSON, 0 if error
	 * @return
	 */
	public int getHeight(){
		try {
			if (jsonObjet.getJSONObject("module").has("height")){
				return jsonObjet.getJSONObject("module").getInt("height");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getHeight] failed to get module height", e);
		}
		return 0;
	}

	/**
	 * set the "height" field of JSON
	 */
	public void setHeight(int height){
		try {
			if( jsonObjet.getJSONObject("module") != null ) {
				jsonObjet.getJSONObject("module").put("height", height);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setHeight] failed to set module height  : "+height, e);
		}
	}

	public boolean isEmptyModule() {
		return getStringType().equals(ModuleType.EMPTY.getKey());
	}

	public boolean isSubHeaderModule() {
		return getStringType().equals(ModuleType.SUBHEADER.getKey());
	}

	public boolean isFooterModule() {
		return getStringType().equals(ModuleType.FOOTER.getKey());
	}

	public boolean isHeaderModule() {
		return getStringType().equals(ModuleType.HEADER.getKey());
	}

	public boolean isBodyModule() {
		// Any module whose type is none of header, footer, subheader or empty counts as body.
		return !isHeaderModule() && !isFooterModule() && !isSubHeaderModule() && !isEmptyModule();
	}

	/**
	 * Gathers field ids from each element's label and value paths, then from the triggers;
	 * duplicates are kept and the order follows the sorted elements.
	 */
	public Integer[] getWaitingMobytFieldsId() {
		List<Integer> fieldIds  = new ArrayList<Integer>();
		// getElements builds the list when it is null, so this test always passes and triggers are
		// always checked.
		if(getElements() != null) {
			for(ElementVo element : getElements()){
				if(element.getLabelPath() != null) {
					fieldIds.addAll(element.getLabelPath().getWaitingFieldsId());
				}
				if(element.getValuePath() != null) {
					fieldIds.addAll(element.getValuePath().getWaitingFieldsId());
				}
			}
			if(getTriggers() != null) {
				fieldIds.addAll(MacroScriptVo.getWaitingMobytFieldsIdFromEventList(getTriggers()));
			}
		}
		Integer[] arrays = new Integer[fieldIds.size()];
		return fieldIds.toArray(arrays);
	}

	public Integer[] getWaitingProfileFieldsId() {
		List<Integer> fieldIds  = new ArrayList<Integer>();
		// The list is never filled, so this always returns an empty array.
		Integer[] arrays = new Integer[fieldIds.size()];
		return fieldIds.toArray(arrays);
	}

	/**
	 * @return true if module has header title
	 */
	public boolean hasTitleHeader() {
		try {
			if (jsonObjet.getJSONObject("module").has("headerTitleEnabled")){
				// Returns false when the key is missing or its value cannot be read as a boolean.
				return jsonObjet.getJSONObject("module").getBoolean("headerTitleEnabled");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[hasTitleHeader] failed to get module headerTitleEnabled", e);
		}
		return false;
	}

	public void setTitleHeader(JSONArray array) {
		try {
			if( jsonObjet.getJSONObject("module") != null ) {
				// Stores the array under "header", which hasTitleHeader does not read; that method
				// uses "headerTitleEnabled".
				jsonObjet.getJSONObject("module").put("header", array);
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setTitleHeader] failed to set module header  : "+array.toString(), e);
		}
	}

	/**
	 * get the "bgtype" field of JSON, NULL if error
	 * @return
	 */
	public String getBgType() {
		try {
			return jsonObjet.getJSONObject("module").getString("bgtype");
		} catch (JSONException e) {
			Log.e(TAG, "[getBgType] failed to get module bgtype", e);
		}
		return null;
	}

	/**
	 * set the "bgtype" field of JSON
	 */
	public void setBgType(String bgType) {
		try {
			jsonObjet.getJSONObject("module").put("bgtype" , bgType);
		} catch (JSONException e) {
			Log.e(TAG, "[setBgType] failed to set module bgtype  : "+bgType, e);
		}
	}

	public BGShadeVo getBGShade() {
		try {
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// returns null without logging.
			if(jsonObjet.getJSONObject("module").isNull("bgshade") == false) {
				return new BGShadeVo(jsonObjet.getJSONObject("module").getJSONObject("bgshade"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getBGShade] failed to get module bgshade", e);
		}
		return null;
	}

	public void setBGShade(BGShadeVo bgShade) {
		try {
			if( jsonObjet.getJSONObject("module") != null ) {
				// The shade is stored as its JSON form, so a later getBGShade builds a new
				// BGShadeVo instead of returning this instance.
				jsonObjet.getJSONObject("module").put("bgshade", bgShade.toJson());
			}
		} catch (JSONException e) {
			Log.e(TAG, "[setBGShade] failed to set module bgshade  : "+bgShade.toJson(), e);
		}
	}

	public JSONObject getLocales(){
		try {
			if (jsonObjet.getJSONObject("module").has("locales")){
				// Returned by reference, so edits to the result change this module's JSON.
				return jsonObjet.getJSONObject("module").getJSONObject("locales");
			}
		} catch (JSONException e) {
			Log.e(TAG, "[getLocales] failed to get locales ", e);
		}
		return null;
	}

	public ContentPathVo getHeaderContentPath() {
		return headerContentPath;
	}

	/**
	 * Keyed by event name, each with its parsed macro script list; null when the JSON had no
	 * "triggers".
	 */
	private 							Map<String, List<MacroScriptVo>>	triggers;

	public Map<String, List<MacroScriptVo>> getTriggers() {
		return triggers;
	}

	/***********************/
	/*** ISubscriber : START ***/
	/***********************/
	@Override
	public String getSubscriberId() {
		// Null when the uid attribute is missing, since getUid logs and returns null then.
		return getUid();
	}
	/*****************************/
	/*** ISubscriber : FINISH ***/
	/*****************************/

	protected List<String> tags;

	public List<String> getTags(){
		// The live list is returned, so caller changes affect this module's tags.
		return tags;
	}

	public String getCustomClass() {
		return customClass;
	}
}

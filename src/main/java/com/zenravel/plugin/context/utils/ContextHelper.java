package com.zenravel.plugin.context.utils;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.model.ObjectDefinitionVo;
import com.zenravel.plugin.context.model.ObjectTypeEnum;
import com.zenravel.plugin.context.model.ScopeTypeEnum;
import com.zenravel.plugin.context.model.VariableDefinitionVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that move context variables between an IContextContainer and the device
 * preferences, stored under the variable definition key.
 */
public class ContextHelper {

	private static final String TAG = "ContextHelper";
	
	/**
	 * Load the persistent variable definition value in the local preference of the device 
	 * @param pContext the current application context
	 * @param pVariableDefinition the persistent variable definition
	 * @return the persisted variable value
	 */
	public static Object loadPersistentVariable(Context pContext, VariableDefinitionVo pVariableDefinition){
		Object res = null;
		
		// Only persistent scopes are read from preferences; any other scope returns null.
		if (pVariableDefinition.getScopeType() == ScopeTypeEnum.PERSISTENT) {
			// A multiple variable is stored as one JSON array string; entity collections come back
			// as a map, other types as a list.
			if (pVariableDefinition.getDefinition().isMultiple()) {
				Object value = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
				if (value != null) {
					try {
						JSONArray valueJSONArray = new JSONArray((String) value);
						if (pVariableDefinition.getDefinition().getType() == ObjectTypeEnum.ENTITY) {
							res = ObjectConverterUtils.revertMapFromJSONArray(valueJSONArray, pVariableDefinition);
						} else {
							res = ObjectConverterUtils.revertFromJSONArray(valueJSONArray, pVariableDefinition);
						}
					} catch (JSONException e) {
						// Unparseable stored JSON is not rethrown, so the result stays null.
						e.printStackTrace();
					}
				}
			} else {
				// Most single types come back as the raw stored string; only DATE and ENTITY are
				// converted here.
				switch (pVariableDefinition.getDefinition().getType()) {
				case STRING:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				case NUMBER:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				case LOCATION:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				case DATE:
					try {
						// The stored value is parsed as a long timestamp and returned formatted; a
						// non-numeric value is logged and null is returned.
						String timeStamp = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
						if (timeStamp != null) {
							res = ObjectConverterUtils.castTimestampToFormatedString(Long.parseLong(timeStamp));
						}
					} catch (NumberFormatException ex) {
						Log.e(TAG, ex.getMessage(), ex);
					}
					break;
				case IMAGE:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				case LINK:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				case BOOLEAN:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				case HTML:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				case ENTITY:
					String entityString = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					if (entityString != null) {
						try {
							// ENTITY is stored as the entity's JSON object string and rebuilt into
							// a MobytVo.
							JSONObject json = new JSONObject(entityString);
							res = new MobytVo(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case REFERENT:
					res = PreferenceUtils.loadCustomStringPreference(pContext, pVariableDefinition.getKey());
					break;
				default:
					break;
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Verify that the given value is of definition type
	 * @param pDefinition the object definition to check against
	 * @param pValue the value to check
	 * @return true if the value is of the type given in definition, else false
	 */
	public static boolean verifyDefinition (ObjectDefinitionVo pDefinition, Object pValue) {
		// For a multiple value, a positive entity field id means a map keyed by that field is
		// expected; zero or negative means a list.
		boolean res = false;
		if (pDefinition.isMultiple()) {
			if (pDefinition.getEntityFieldId() <= 0) {
				res = ObjectConverterUtils.checkIsList(pValue, pDefinition.getType());
			} else {
				res = ObjectConverterUtils.checkIsMap(pValue, pDefinition.getType());
			}
		} else {
			res = ObjectConverterUtils.checkValue(pValue, pDefinition.getType());
		}
		return res;
	}
	
	/**
	 * Save the value in the container to the persistent variable
	 * @param pContext the current application context
	 * @param pVariableDefinition the persistent variable definition
	 * @param pValue the value in the container
	 * @return true if saved, else false
	 */
	public static boolean savePersistentVariable(Context pContext, VariableDefinitionVo pVariableDefinition, Object pValue) {
		boolean res = false;
		
		// Nothing is written unless the scope is persistent and the value passes verifyDefinition,
		// which is what the casts below depend on.
		if (pVariableDefinition.getScopeType() == ScopeTypeEnum.PERSISTENT 
				&& verifyDefinition(pVariableDefinition.getDefinition(), pValue)) {
			if (pVariableDefinition.getDefinition().isMultiple()) {
				if (pVariableDefinition.getDefinition().getType() == ObjectTypeEnum.ENTITY) {
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), ObjectConverterUtils.convertMapToJSONArray((Map) pValue, pVariableDefinition).toString());
				} else {
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), ObjectConverterUtils.convertToJSONArray((List) pValue, pVariableDefinition).toString());
				}
				res = true;
			} else {
				switch (pVariableDefinition.getDefinition().getType()) {
				case STRING:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), (String) pValue);
					res = true;
					break;
				case NUMBER:
					// NUMBER and BOOLEAN are stored through toString, so loading returns them as
					// strings.
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), pValue.toString());
					res = true;
					break;
				case LOCATION:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), (String) pValue);
					res = true;
					break;
				case DATE:
					PreferenceUtils.saveCustomLongPreference(pContext, pVariableDefinition.getKey(), ObjectConverterUtils.castToTimestamp(pValue));
					res = true;
					break;
				case IMAGE:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), (String) pValue);
					res = true;
					break;
				case LINK:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), (String) pValue);
					res = true;
					break;
				case BOOLEAN:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), pValue.toString());
					res = true;
					break;
				case HTML:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), (String) pValue);
					res = true;
					break;
				case ENTITY:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), ((MobytVo) pValue).getJSON().toString());
					res = true;
					break;
				case REFERENT:
					PreferenceUtils.saveCustomStringPreference(pContext, pVariableDefinition.getKey(), (String) pValue);
					res = true;
					break;
				default:
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Put an item value in a multiple variable (a map keyed by the entity field, or a list)
	 * @param pItem the item value
	 * @param pContainer the current container
	 * @param pVariableDefinition the variable definition of the item
	 * @return the result of storing the updated value in the container
	 */
	public static boolean putItem(Object pItem, IContextContainer pContainer, VariableDefinitionVo pVariableDefinition) {
		boolean res = true;
		Object valueInVariable = pContainer.getValueInVariable(pVariableDefinition);
		// A positive entity field id selects a map keyed by the item's field content; otherwise
		// the item is appended to a list.
		if (pVariableDefinition.getDefinition().getEntityFieldId() > 0) {
			if (valueInVariable == null) {
				// A missing value starts a new, empty collection.
				valueInVariable = new HashMap<String, Object>();
			}
			String key = null;
			// Only a MobytVo yields a key; with a null key the item is skipped, but the container
			// is still written back.
			if (MobytVo.class.isAssignableFrom(pItem.getClass())) {
				key = ((MobytVo) pItem).getStringContentByFieldId(pVariableDefinition.getDefinition().getEntityFieldId());
			}
			// Keys are unique, so an item with the same field content replaces the earlier one.
			if (key != null) {
				((HashMap<String, Object>) valueInVariable).put(key, pItem);
			}
		} else {
			if (valueInVariable == null) {
				// The list keeps duplicates and insertion order.
				valueInVariable = new ArrayList<Object>();
			}
			((List<Object>) valueInVariable).add(pItem);
		}
		
		// The updated collection is stored back even when the container already held the same
		// instance.
		res = pContainer.putValueInVariable(valueInVariable, pVariableDefinition);
		return res;
	}
	
	/**
	 * Clear an item value in a multiple variable (a map keyed by the entity field, or a list)
	 * @param pItem the item value
	 * @param pContainer the current container
	 * @param pVariableDefinition the variable definition of the item
	 */
	public static void clearItem(Object pItem, IContextContainer pContainer, VariableDefinitionVo pVariableDefinition) {
		// For maps, a MobytVo is removed by its entity field content; any other item is used
		// directly as the key.
		Object valueInVariable = pContainer.getValueInVariable(pVariableDefinition);
		if (pVariableDefinition.getDefinition().getEntityFieldId() > 0 && valueInVariable != null) {
			Object key = pItem;
			if (MobytVo.class.isAssignableFrom(pItem.getClass())) {
				key = ((MobytVo) pItem).getStringContentByFieldId(pVariableDefinition.getDefinition().getEntityFieldId());
			}
			if (key != null) {
				((HashMap<Object, Object>) valueInVariable).remove(key);
			}
		}  else {
			// List.remove(Object) drops only the first equal element.
			if (valueInVariable != null) {
				((List<Object>) valueInVariable).remove(pItem);
			}
		}
		// The value is written back even if nothing was removed or it is null.
		pContainer.putValueInVariable(valueInVariable, pVariableDefinition);
	}
	
	/**
	 * Remove the persistent variable saved in the local preference of the device
	 * @param pContext the current application context
	 * @param pVariableDefinition the persistent variable definition
	 */
	public static void removePersistentVariable(Context pContext, VariableDefinitionVo pVariableDefinition){
		// The key is removed whatever the variable's scope.
		PreferenceUtils.removeCustomPreference(pContext, pVariableDefinition.getKey());
	}
	
}

/*
 * Reads, converts and compares loosely typed variable values such as strings, numbers, booleans,
 * dates, lists and referential items. The checkIs* predicates decide whether a value can be read
 * as a type, checkValue picks one of them by ObjectTypeEnum, and the castTo* methods do the
 * matching conversion. castValue and objectsIsEquals rely on these to normalise and compare
 * values. The JSON methods move lists and maps of values to and from a JSONArray according to the
 * type in a VariableDefinitionVo. Several checks call getClass directly and expect a non-null
 * value.
 */
package com.zenravel.client.android.mobyk.utils;

import android.util.Log;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.plugin.context.model.ObjectTypeEnum;
import com.zenravel.plugin.context.model.VariableDefinitionVo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectConverterUtils {

	private final static String TAG = "ObjectConverterUtils";

	/**
	 * Exact String instances only; the value must be non-null, as getClass is called on it.
	 */
	public static boolean checkIsString(Object value) {
		return String.class.isAssignableFrom(value.getClass());
	}

	/**
	 * Booleans are ruled out first, so "true" is not numeric. A string counts when
	 * Double.parseDouble accepts it, so "3.5" and "1e3" pass and "abc" fails. Other objects count
	 * when they are Number instances, and null gives false.
	 */
	public static boolean checkIsNumeric(Object value) {
		if ( value != null ) {
			if ( checkIsBoolean(value) ) {
				return false;
			}
			else if ( checkIsString(value) ) {
				try {
					Double.parseDouble((String)value);
				} catch (NumberFormatException nfe) {
					return false;
				}
				return true;
			}
			else {
				return Number.class.isAssignableFrom(value.getClass());
			}
		}
		return false;
	}


	/**
	 * Mirrors checkIsNumeric: booleans become 1 or 0 ("true" gives 1), numeric strings become a
	 * Double ("12" gives 12.0), and Numbers are returned as they are. Anything else, including
	 * unparseable text, gives 0. The value must be non-null.
	 */
	public static Number castToNumberValue(Object value) {
		Number returnValue = 0;


		if ( checkIsBoolean(value) ) {
			returnValue = castToBooleanValue(value) == true ? 1 : 0;
		}
		else if ( checkIsString(value) ) {
			try {
				returnValue = Double.parseDouble((String)value);
			} catch (NumberFormatException nfe) {
				returnValue = 0;
			}
		}
		else if ( Number.class.isAssignableFrom(value.getClass())  ) {
			returnValue = (Number)value;
		}
		return returnValue;
	}

	/**
	 * True for one ItemReferentielVo or a list holding exactly one; a list of two items is false
	 * even if both are items.
	 */
	public static boolean checkIsItemReferentiel(Object value) {
		if ( value != null
				&& List.class.isAssignableFrom(value.getClass())
				&& ((List)value).size() == 1 )
			if ( ((List)value).get(0) instanceof ItemReferentielVo ) {
				return true;
			}

		if ( value != null && ItemReferentielVo.class.isAssignableFrom(value.getClass()) ) {
			return true;
		}
		return false;
	}

	/**
	 * Accepts the same two shapes as checkIsItemReferentiel and answers with the item's uid; any
	 * other value gives null.
	 */
	public static String castToKeyItemReferentielVo(Object value) {
		if ( value != null
			&& List.class.isAssignableFrom(value.getClass())
			&& ((List)value).size() == 1 )
			if ( ItemReferentielVo.class.isAssignableFrom(((List)value).get(0).getClass()) ) {
				return ((ItemReferentielVo)((List)value).get(0)).getUid();
			}

		if ( value != null && ItemReferentielVo.class.isAssignableFrom(value.getClass()) ) {
			return ((ItemReferentielVo)value).getUid();
		}
		return null;
	}


	/**
	 * Only strings can be locations; their format is judged by GeoUtils.isValidCoordinate.
	 */
	public static boolean checkIsLocation(Object value) {
		return ObjectConverterUtils.checkIsString(value) && GeoUtils.isValidCoordinate((String) value);
	}

	/**
	 * Accepts Date instances or strings that DateUtils.isValidDate accepts; null gives false.
	 */
	public static boolean checkIsDate(Object value) {
		return ( value != null
                && (
                (ObjectConverterUtils.checkIsString(value) && DateUtils.isValidDate((String) value))
                || (Date.class.isAssignableFrom(value.getClass()))
                ));
	}

	/**
	 * A string is parsed with DateUtils.getDateForStringFormated and a Date is returned as is;
	 * null, other types and unparseable strings give null.
	 */
	public static Date castToDate(Object value) {
        Date returnValue = null;
        if ( value != null ) {
            if ( ObjectConverterUtils.checkIsString(value) ) {
                returnValue = DateUtils.getDateForStringFormated((String)value);
            }
            if ( Date.class.isAssignableFrom(value.getClass()) ) {
                returnValue = (Date)value;
            }
            if ( returnValue != null ){
                return returnValue;
            }
        }
		return null;
	}

	/**
	 * Reads a date the same way as castToDate and answers with milliseconds since the epoch, or
	 * null when no date can be read.
	 */
	public static Long castToTimestamp(Object valueDate) {
		Date returnValue = null;
		if ( valueDate != null ) {
			if ( ObjectConverterUtils.checkIsString(valueDate) ) {
				returnValue = DateUtils.getDateForStringFormated((String)valueDate);
			}
			if ( Date.class.isAssignableFrom(valueDate.getClass()) ) {
				returnValue = (Date)valueDate;
			}
			if ( returnValue != null ){
				return returnValue.getTime();
			}
		}
		return null;
	}

    /**
     * The timestamp is unboxed, so it must be non-null; the calendar starts in the default time
     * zone and locale.
     */
    public static String castTimestampToFormatedString(Long timestamp) {
        Date myDate = new Date(timestamp);
        GregorianCalendar myCal = new GregorianCalendar();
        myCal.setTime(myDate);
        return DateUtils.getDateStringFormat(myCal, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

	/**
	 * A string passes when java.net.URL can parse it, which needs a scheme the platform knows;
	 * text with no scheme fails.
	 */
	public static boolean checkIsUrl(Object value) {
		if ( checkIsString(value) ) {
			try {
				new URL((String)value);
				return true;
			} catch (MalformedURLException e) {
			}
		}
		return  false;
	}

	/**
	 * Only the exact lowercase strings "true" and "false" or Boolean objects count; "TRUE" and "1"
	 * do not. The value must be non-null.
	 */
	public static boolean checkIsBoolean(Object value) {
		if ( checkIsString(value) ) {
			if ( value.equals("true") || value.equals("false") )
				return true;
		}
		else if ( Boolean.class.isAssignableFrom(value.getClass()) ) {
			return true;
		}

		return false;
	}

	/**
	 * Unlike checkIsBoolean, the string "1" reads as true here. Every other string, including
	 * "TRUE", reads as false, as do non-boolean objects.
	 */
	public static boolean castToBooleanValue(Object value) {
		boolean returnValue = false;

		if ( checkIsString(value) ) {
			if ( value.equals("true") ||  value.equals("1") )
				returnValue = true;
		}
		else if ( Boolean.class.isAssignableFrom(value.getClass()) ) {
			returnValue = Boolean.class.cast(value);
		}
		return returnValue;
	}


    /**
     * Any String or List counts, whatever its contents; the value must be non-null.
     */
    public static boolean checkIsReferent(Object value) {
        return ( String.class.isAssignableFrom(value.getClass())
		|| List.class.isAssignableFrom(value.getClass()) );
	}

	/**
	 * Only ENTITY variables are handled: each array element is JSON text turned into a MobytVo and
	 * keyed by that entity's content for the definition's entity field, so two entities with the
	 * same key keep only the later one. Elements that fail to parse are skipped. Other types log
	 * once per element and leave the map empty, and a null array gives null.
	 */
	public static Map<String,Object> revertMapFromJSONArray(JSONArray values, VariableDefinitionVo variable) throws JSONException  {
        Map<String, Object> res = null;
        if ( values != null ) {
            res = new HashMap();

            for ( int i=0; i< values.length(); i++ ) {
                switch (variable.getDefinition().getType()) {
                    case ENTITY : {
                        try {
                            JSONObject json = new JSONObject(values.getString(i));
                            MobytVo entity = new MobytVo(json);
                            res.put(entity.getStringContentByFieldId(variable.getDefinition().getEntityFieldId()), entity);
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    } break;
                    default : {
                        Log.e(TAG, "[ObjectConverterUtils][revertMapFromJSONArray] unsuported type : " + variable.getDefinition().getType() );
                    }
                }
            }
        }
        return res;
    }

    /**
     * Rebuilds a list element by element according to the variable's type. ENTITY elements become
     * JSONObjects, not MobytVo, while every other listed type keeps the element's string form with
     * no conversion, so a NUMBER comes back as text such as "3". Types with no case add nothing,
     * and a null array gives null.
     */
    public static List<Object> revertFromJSONArray(JSONArray values, VariableDefinitionVo variable) throws JSONException {
        List<Object> res = null;

        if ( values != null ) {
            res = new ArrayList();
            for ( int i=0; i< values.length(); i++ ) {
                switch (variable.getDefinition().getType()) {
                    case ENTITY : {
                        try {
                            JSONObject json = new JSONObject(values.getString(i));
                            res.add(json);
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    } break;
                    case STRING: {
                        res.add((values.getString(i)));
                    } break;
                    case NUMBER: {
                        res.add(values.getString(i));
                    } break;
                    case LOCATION: {
                        res.add(values.getString(i));
                    } break;
                    case DATE: {
                        try {
                            String timeStamp = values.getString(i);
                            res.add(timeStamp);
                        } catch ( NumberFormatException nfe ) {
                            Log.e(TAG, nfe.getMessage(), nfe);
                        }
                    } break;
                    case IMAGE:{
                        res.add( (values.getString(i)));
                    } break;
                    case LINK: {
                        res.add((values.getString(i)));
                    } break;
                    case BOOLEAN: {
                        res.add(values.getString(i));
                    } break;
                    case HTML: {
                        res.add((values.getString(i)));
                    } break;
                    case REFERENT: {
                        res.add((values.getString(i)));
                    } break;
                }
            }
        }
        return res;
    }

    /**
     * Inverse of revertMapFromJSONArray: each entity is written as its JSON text, and keys are
     * dropped because reading rebuilds them from the entity field. The order follows the map's
     * iteration, and other types log and write nothing.
     */
    public static JSONArray convertMapToJSONArray(Map<String, Object> values, VariableDefinitionVo variable) {
        JSONArray res = new JSONArray();
        for(Object value : values.values() ) {
            switch (variable.getDefinition().getType()) {
                case ENTITY : {
                    res.put( ((MobytVo)value).getJSON().toString());
                } break;
                default : {
                    Log.e(TAG, "[ObjectConverterUtils][convertMapToJSONArray] unsuported type : " + variable.getDefinition().getType() );
                }
            }
        }
        return res;
    }

	/**
	 * Inverse of revertFromJSONArray by the variable's type: entities become JSON text, NUMBER and
	 * BOOLEAN values their toString form, DATE values a millisecond timestamp from
	 * castToTimestamp, and the remaining types are put unchanged.
	 */
	public static JSONArray convertToJSONArray(List<Object> values, VariableDefinitionVo variable) {
		JSONArray res = new JSONArray();
		for(Object value : values ) {
			switch (variable.getDefinition().getType()) {
				case ENTITY : {
					res.put( ((MobytVo)value).getJSON().toString());
				} break;
				case STRING: {
					res.put(value);
				} break;
				case NUMBER: {
					res.put(value.toString());
				} break;
				case LOCATION: {
					res.put(value);
				} break;
				case DATE: {
                    res.put(castToTimestamp(value));
				} break;
				case IMAGE:{
                    res.put(value);
				} break;
				case LINK: {
                    res.put(value);
				} break;
				case BOOLEAN: {
					res.put(value.toString());
				} break;
				case HTML: {
                    res.put(value);
				} break;
				case REFERENT: {
                    res.put(value);
				} break;
			}
		}
		return res;
	}


	/**
	 * Every map value must pass checkValue for the subtype, so an empty map is true; a non-map is
	 * false, and the value must be non-null.
	 */
	public static boolean checkIsMap(Object values, ObjectTypeEnum subtype) {
		if ( Map.class.isAssignableFrom(values.getClass()) ) {
			for (Object value : ((Map) values).values()) {
				if ( !checkValue(value, subtype ) )
					return false;
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * The same rule applies to lists, so an empty list is true.
	 */
	public static boolean checkIsList(Object values, ObjectTypeEnum subtype) {
		if ( List.class.isAssignableFrom(values.getClass()) ) {
			for (Object value : ((List) values)) {
				if ( !checkValue(value, subtype ) )
					return false;
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * STRING also accepts numeric values, IMAGE, HTML and REFERENT accept any string, and LINK
	 * needs a parsable URL; an enum value with no case gives false.
	 */
	public static boolean checkValue(Object value, ObjectTypeEnum subtype) {
		switch (subtype) {
			case ENTITY : {
				return MobytVo.class.isAssignableFrom(value.getClass());
			}
			case STRING: {
				return (checkIsString(value) || checkIsNumeric(value));
			}
			case NUMBER: {
				return checkIsNumeric(value);
			}
			case LOCATION: {
				return checkIsLocation(value);
			}
			case DATE: {
                return checkIsDate(value);
			}
			case IMAGE:{
				return checkIsString(value);
			}
			case LINK: {
				return checkIsUrl(value);
			}
			case BOOLEAN: {
				return checkIsBoolean(value);
			}
			case HTML: {
				return checkIsString(value);
			}
			case REFERENT: {
				return checkIsString(value);
			}
		}
		return false;
	}



    /**
     * retourne value dans un format reconnu par la méthode
     * objectsIsEquals
     */
    public static Object castValue(Object value) {
        // Order decides which form wins: a string that reads both as a number and as a date
        // becomes a number, and a one-item referential list becomes the item's uid. A JSONArray is
        // reduced to its first element; when that fails, for instance on an empty array, the error
        // is logged and the array kept. Other values pass through.
        if ( value != null ) {
            if (checkIsItemReferentiel(value) ) {
                value = castToKeyItemReferentielVo(value);
            }
            else if (checkIsNumeric(value)) {
                value = castToNumberValue(value);
            } else if (checkIsDate(value)) {
                value = castToDate(value);
            }
            else if ( value instanceof JSONArray ) {
                try {
                    value= ((JSONArray) value).get(0);
                } catch (JSONException e) {
                    Log.e(TAG, "[objectsIsEquals] value:"+value, e);
                }
            }
        }
        return value;
    }

    /**
     * Worked example: "true" and 1 compare equal, since 1 is numeric and "true" is a boolean cast
     * to 1. Otherwise two non-null values use equals, two nulls are equal, and a single null is
     * unequal.
     */
    public static boolean objectsIsEquals(Object value1, Object value2) {
        if ( value1 != null ) {
            // If either side is numeric, the values are compared as numbers, so "1" equals 1.0; the
            // other side must be numeric or boolean too, so a plain text never equals 0. An equal
            // comparison falls through to true.
            if (value2 != null && (checkIsNumeric(value1) || checkIsNumeric(value2))) {
                if (!(checkIsNumeric(value1) || checkIsBoolean(value1)) || !(checkIsNumeric(value2) || checkIsBoolean(value2))
                        || NumberUtils.compareTo(castToNumberValue(value1), castToNumberValue(value2)) != 0) {
                    return false;
                }
            } else {
                return value1.equals(value2);
            }
        }
        else if ( value2!=null || value1!=null) {
            return false;
        }
        return true;
    }

    /**
     * Lists are joined with ", ", showing referential items by name or, without one, by uid, and
     * skipping null entries: an item named A followed by 3 gives "A, 3". An empty or all-null list
     * gives null. A JSONArray holding one string yields that string and any other array its JSON
     * text, while null gives an empty string.
     */
    public static String castToString(Object content) {
        String res = null;
        if ( content != null && List.class.isAssignableFrom(content.getClass()) ) {
            for (Object val : (List) content) {
                if (val != null) {
                    String tmp = null;
                    if ( ItemReferentielVo.class.isAssignableFrom(val.getClass())) {
                        if ( ((ItemReferentielVo)val).getName() != null ) {
                            tmp = ((ItemReferentielVo)val).getName();
                        }
                        else {
                            tmp = ((ItemReferentielVo)val).getUid();
                        }
                    }
                    else {
                        tmp = String.valueOf(val);
                    }
                    if (res == null) {
                        res = tmp;
                    } else {
                        res += ", " + tmp;
                    }
                }
            }
        }
        else if ( content != null && JSONArray.class.isAssignableFrom(content.getClass()) ) {
            try {
                if ( ((JSONArray)content).length() == 1 && ((JSONArray)content).get(0) instanceof String )
                    return ((JSONArray)content).getString(0);
            } catch (JSONException e) {
                return null;
            }
            res = String.valueOf(content);
        }
        else if ( content != null ) {
            res = String.valueOf(content);
        }
        else {
            res = "";
        }

        return res;
    }

	/**
	 * Strings are returned as they are. List entries are joined with single spaces, so [1, 2]
	 * gives "1 2" and a null entry prints as null. An empty list gives null and a null content an
	 * empty string.
	 */
	public static String parseObjectToString(Object content) {
		String rs;
		if (content != null){
			if (String.class.isAssignableFrom(content.getClass())){
				rs = (String) content;
			}else if (List.class.isAssignableFrom(content.getClass())) {
				rs = null;
				for(Object it : (List<Object>) content){
					if(rs == null) rs = String.valueOf(it);
					else rs += " " + it;
				}
			}else{
				rs = content.toString();
			}
		}else{
			rs = "";
		}

		return rs;
	}
}

/*
 * Static helpers that infer, convert and format the values of mapped fields by FieldType.
 * getFieldTypeByValue guesses a type from raw text with the number, boolean, date, HTML and
 * location tests, while getFieldTypeDB maps stored integer codes. getValue turns a raw string into
 * the object kept for a type, and getValueString formats objects back into display text.
 * addDefaultValue fills empty Mobyt fields from the default values in their MobytFieldConf extras.
 */
package com.zenravel.appconnector.task.generic;

import android.text.Html;
import android.util.Log;

import com.zenravel.connector.model.mapping.FieldType;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.mapping.MappingFeed;
import com.zenravel.connector.model.mapping.MappingField;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.mobyt.Mobyt;
import com.zenravel.parser.mobyt.MobytField;
import com.zenravel.parser.mobyt.MobytFieldConf;
import com.zenravel.parser.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FieldTypeUtils {

	
	public static FieldType getFieldTypeByValue(String value) {
		FieldType result = null;
		if (value != null && !"".equals(value)) {
			value = value.trim();
			if (value != null && value.length() > 0) {
				if (value.startsWith("http://") || value.startsWith("https://")) {
					if (value.endsWith(".jpg") || value.endsWith(".gif")) {
						result = FieldType.IMAGE;
					} else {
						result = FieldType.LINK;
					}
				} else if (isNumber(value)) {
					result = FieldType.NUMBER;
				} else if (isBoolean(value)) {
					result = FieldType.BOOLEAN;
				} else if (isValidDate(value)) {
					result = FieldType.DATE;
				} else if (isHTML(value)) {
					result = FieldType.HTML;
				} else if (isLocation(value)) {
					result = FieldType.LOCATION;
				}

				if (result == null) {
					result = FieldType.TEXT;
				}
			}
		}
		return result;
	}

	private static boolean isLocation(String s) {
		boolean result = false;
		if (s != null && !"".equals(s)) {
			// The first separator present decides the split, comma before space, and every part
			// must parse as a number; "12.5, 3.2" splits on the comma and passes. split drops
			// trailing empty parts, so "1," also passes.
			String[] separator = new String[] { ",", " " };
			for (int i = 0; i < separator.length; i++) {
				if (s.contains(separator[i])) {
					String[] tab = s.split(separator[i]);
					for (String t : tab) {
						if (t == null || !isNumber(t.trim())) {
							return false;
						}
					}
					return true;
				}
			}
		}
		return result;
	}

	private static String parseLocation(String s) {
		if (s != null && !"".equals(s)) {
			String[] separator = new String[] { ",", " " };
			for (int i = 0; i < separator.length; i++) {
				if (s.contains(separator[i])) {
					String[] tab = s.split(separator[i]);
					// Exactly two parts are required here, and they are joined untrimmed: "1 2"
					// gives "1,2", "1, 2" gives "1, 2", and "1,2,3" falls through to "".
					if (tab.length == 2 && isNumber(tab[0]) && isNumber(tab[1])) {
						return tab[0] + "," + tab[1];
					}
				}
			}
		}
		return "";
	}

	/**
	 * Matching here ignores case, as getBoolean does, so "TRUE" is accepted as boolean and
	 * read as true.
	 */
	private static boolean isBoolean(String value) {
		value = value.toLowerCase();
		boolean result = false;
		if ("true".equals(value) || "false".equals(value) || "1".equals(value) || "0".equals(value)) {
			result = true;
		}
		return result;
	}

	private static boolean getBoolean(String value) {
		boolean result = false;
		if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
			result = true;
		}
		return result;
	}

	public static boolean isLink(String s) {
		if (s.startsWith("http") || s.startsWith("https")) {
			return true;
		}
		return false;
	}

	/**
	 * Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity" and ignores
	 * surrounding whitespace; a null argument throws NullPointerException, which is not caught
	 * here.
	 */
	public static boolean isNumber(String n) {
		boolean result = false;
		try {
			Double.parseDouble(n);
			result = true;
		} catch (NumberFormatException nfe) {
		}
		return result;
	}

	public static boolean isHTML(String n) {
		// matches needs the whole string to fit, and . does not cross line breaks, so text with a
		// newline outside a tag, such as "a\n<b>", is not HTML here.
		return (n != null && n.matches(".*\\<[^>]+>.*"));
	}

	public static boolean isValidDate(String inDate) {
		Date d = getDate(inDate);
		return d != null;
	}

	public static Date getDate(String date) {
		Date d = null;
		try {
			d = DateUtil.parseWithFormats(date);
		} catch (Exception e) {
			Log.w("FieldTypeUtils", "[getDate] Failed to parse date: " + date);
		}
		return d;
	}

	public static FieldType getFieldTypeDB(int intType) {
		FieldType result = null;
		// Codes outside 6 to 15 give null.
		switch (intType) {
		case 6:
			result = FieldType.TEXT;
			break;
		case 7:
			result = FieldType.IMAGE;
			break;
		case 8:
			result = FieldType.HTML;
			break;
		case 9:
			result = FieldType.LINK;
			break;
		case 10:
			result = FieldType.LOCATION;
			break;
		case 11:
			result = FieldType.DATE;
			break;
		case 12:
			result = FieldType.BOOLEAN;
			break;
		case 13:
			result = FieldType.NUMBER;
			break;
		case 14:
			result = FieldType.ENTITY;
			break;
		case 15:
			result = FieldType.REFERENT;
			break;
		}
		return result;
	}

	public static Object getValue(FieldType fType, String value) {
		return getValue(fType, new String[] { value }, null);
	}

	/**
	 * Only values[0] is converted, except for REFERENT, which returns the whole array. BOOLEAN
	 * gives a Boolean, HTML gives a Spanned, and LOCATION gives the normalised pair when
	 * isLocation accepts the value, or the raw string otherwise. Types without a case, such as
	 * ENTITY, give null, as do a null type, a null array or a null first value.
	 */
	public static Object getValue(FieldType fType, String[] values, String concat) {
		Object result = null;
		if (values != null && values.length != 0 && values[0] != null && fType != null) {
			String s = values[0];
			result = s;
			switch (fType) {
			case DATE:
				Date d = getDate(s);
				result = DateUtil.formatDate(d);
				break;
			case BOOLEAN:
				result = FieldTypeUtils.getBoolean(s);
				break;
			case HTML:
				result = Html.fromHtml(s);
				break;
			case LINK:
			case IMAGE:
			case TEXT:
			case NUMBER:
				break;
			case LOCATION:
				if (isLocation(s)) {
					result = parseLocation(s);
				}
				break;
			case REFERENT:
				result = values;
				break;
			default:
				result = null;
				break;
			}
		}
		return result;
	}

	/**
	 * A null famId selects the first family. Only the first family with a matching id is scanned,
	 * and if none matches the list is empty.
	 */
	public static List<Integer> extractImagesFieldId(MappingFeed mapping, Integer famId) {
		List<Integer> fieldsId = new ArrayList<Integer>();
		MappingFamily family = null;
		for (MappingFamily curFamily : mapping.getFamilies()) {
			if (famId == null || curFamily.getFamId().compareTo(famId) == 0) {
				family = curFamily;
				break;
			}
		}
		if (family != null) {
			for (MappingField curField : family.getFields()) {
				if (curField.getFidtype().compareTo(FieldType.IMAGE.getValue()) == 0) {
					fieldsId.add(curField.getFid());
				}
			}
		}
		return fieldsId;
	}

	public static String formatToString(Object string, FieldType fType) {
		return getValueString(fType, new Object[] { string}, "");
	}

	/**
	 * Joins with ", ", so TEXT values "a" and "b" give "a, b".
	 */
	public static String formatToString(Object[] objects, FieldType fType) {
		return getValueString(fType,objects, ", ");
	}

	/**
	 * Each non-null element is formatted, and the results are joined with concat. Newlines become
	 * spaces, so "a\nb" gives "a b". REFERENT always gives "".
	 */
	public static String getValueString(FieldType fType, Object[] values, String concat) {
		String result = null;
		// A null first element makes the whole result null. Later null elements are skipped, while
		// a DATE that does not parse still adds an empty piece.
		if (values != null && values.length != 0 && values[0] != null && fType != null) {
			String joined = null;
			for (Object o : values) {
			result = "";
			if(o == null) {
				continue;
			}

			switch (fType) {
				case DATE:
					if(o instanceof Date) {
						result = DateUtil.formatDate((Date)o);
					} else {
						Date d = getDate(o.toString());
						result = d != null ? DateUtil.formatDate(d) : "";
					}
					break;
				case BOOLEAN:
				case HTML:
				case TEXT:
				case LINK:
				case IMAGE:
				case NUMBER:
				case LOCATION:
					result = o.toString().replaceAll("\n", " ");
					break;
				case REFERENT:
					result = "";
					break;
				default:
					result = "";
					break;
			}
			joined = joined == null ? result : joined + concat + result;
			}
			result = joined;
		}
		return result;
	}

	/**
	 * A field counts as empty when its string value is null or empty, when its object is a
	 * String[] with an empty first entry, or when it is an empty Object[]. In the last two cases
	 * the default must be an ArrayList, which is converted to a String[].
	 */
	public static void addDefaultValue(List<Mobyt> mobyts, List<MobytFieldConf> fieldsConf) throws ParserException {
		if(!mobyts.isEmpty()) {
			HashMap<Integer, Object> map = buildDefaultValueMap(fieldsConf);
			MobytField mField;
			FieldType type;
			String[] tmp;

			for(Mobyt mobyt: mobyts) {
				for(MobytFieldConf fieldConf: fieldsConf) {
					// Every Mobyt ends up with a field for each conf, even when no default
					// applies, because missing fields are created here.
					mField = getMobytField(mobyt, fieldConf);
					type = FieldType.to(mField.getType());
					if(map.containsKey(mField.getUid())) {
						if(mField.getValue() == null || mField.getValue().length() == 0) {
							mField.setObjectValue(FieldTypeUtils.getValue(type, map.get(mField.getUid()).toString()));
						} else if(mField.getObjectValue() instanceof String[]) {
							tmp = ((String[])mField.getObjectValue());
							if(tmp[0] == null || tmp[0].length() == 0) {
								// toArray(new String[1]) on an empty list returns a one-element
								// array holding null, which makes getValue return null.
								mField.setObjectValue(FieldTypeUtils.getValue(type, (String[]) ((ArrayList) map.get(mField.getUid())).toArray(new String[1]), ""));
							}
						} else if (mField.getObjectValue() instanceof Object[] && (((Object[])mField.getObjectValue()).length == 0)) {
							mField.setObjectValue(FieldTypeUtils.getValue(type, (String[]) ((ArrayList) map.get(mField.getUid())).toArray(new String[1]), ""));
						}
					}
				}
			}
		}
	}

	/**
	 * Linear search by uid. A new field takes the conf's id and type and is appended to the list
	 * from getMobytFields.
	 */
	private static MobytField getMobytField(Mobyt mobyt, MobytFieldConf fieldConf) {
		MobytField mbf;
		for(Iterator<MobytField> iterator = mobyt.getMobytFields().iterator(); iterator.hasNext();) {
			mbf = iterator.next();
			if(mbf.getUid().compareTo(fieldConf.getId()) == 0) {
				return mbf;
			}
		}

		mbf = new MobytField();
		mbf.setUid(fieldConf.getId());
		mbf.setType(fieldConf.getType().getValue());
		mobyt.getMobytFields().add(mbf);
		return mbf;
	}

	private static HashMap<Integer, Object> buildDefaultValueMap(List<MobytFieldConf> fields) {
		HashMap<Integer, Object> values = new HashMap<Integer, Object>();
		for(MobytFieldConf conf: fields) {
			// Confs without extras, or whose default prints as an empty string, get no entry and
			// so are never filled.
			if(conf.getExtras() != null && conf.getExtras().getValue() != null && conf.getExtras().getValue().toString().length() > 0) {
				values.put(conf.getId(), conf.getExtras().getValue());
			}
		}
		return values;
	}
}

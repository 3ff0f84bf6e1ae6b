package com.zenravel.appconnector.parser;

import android.util.Log;

import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json parser
 */
public class JsonParserAndroid implements Parser {
	private static final String TAG = "JsonParserAndroid";
	protected JSONObject root;

	/**
	 * @param json
	 * @throws JSONException
	 */
	public JsonParserAndroid(String json) throws JSONException {
		// A top-level array cannot be a JSONObject root, so it is stored under "HACK", which
		// parser() unwraps for an empty entity.
		if (json.startsWith("[")) {
			JSONArray array = new JSONArray(json);
			this.root = new JSONObject();
			this.root.put("HACK", array);
		} else {
			this.root = new JSONObject(json);
		}
	}

	@Override
	public List<?> getElements(String entity) throws ParserException {
		// Strips "/o/" and "/a/" markers, then a trailing "/o" or "/a": "list/e/name/o" becomes
		// "list/e/name". Only the trailing marker is removed, not every "/o".
		String myEntity = entity.replace("/o/", "").replace("/a/", "");

		if (myEntity.endsWith("/o")) {
			myEntity = myEntity.substring(0, myEntity.length() - 2);
		}
		if (myEntity.endsWith("/a")) {
			myEntity = myEntity.substring(0, myEntity.length() - 2);
		}

		return this.parser(myEntity, null);
	}

	/**
	 * Segment 0 is a root key, "e" stands for an array level, and the last segment is read here
	 * after moveToLastNode walks the rest.
	 */
	protected List<Object> parser(String entity, Object parent) {
		List<Object> elements = new ArrayList<Object>();
		try {
			String[] split = entity.split("/");

			if (split.length > 1) {
				Object tmp;
				if (parent == null) {
					// A given parent is taken as the last node; the path is not walked.
					tmp = moveToLastNode(root.get(split[0]), split);
				} else {
					tmp = parent;
				}
				JSONArray values = new JSONArray();

				if (tmp instanceof JSONArray) {
					// if object at the end push its in the real result
					if (((JSONArray) tmp).length() > 0
							&& !split[split.length - 1].equalsIgnoreCase("e")) {
						// if array is be populate with object
						if (((JSONArray) tmp).get(0) instanceof JSONObject) {
							// move to the last node and by pass the last item
							if (((JSONArray) tmp).getJSONObject(0).get(
									split[split.length - 1]) != null) {
								// Only the first element is checked for the key; get throws if any
								// element lacks it. An empty array or a trailing "e" yields the
								// array itself.
								for (int j = 0; j < ((JSONArray) tmp).length(); j++) {
									JSONObject newObj = ((JSONArray) tmp)
											.getJSONObject(j);
									values.put(newObj.get(split[split.length - 1]));
								}
							}
						}
					} else {
						// array are the real result
						values = (JSONArray) tmp;
					}
				} else if (tmp instanceof JSONObject) {
					// if object at the end push its in the real result
					Object items = ((JSONObject) tmp).get(split[split.length - 1]);

					if (items instanceof JSONObject) {
						JSONObject obj = (JSONObject) items;
						values.put(obj);
					} else if (items instanceof JSONArray) {
						values = (JSONArray) items;
					}
				}
				// transform json array to list
				for (int i = 0; i < values.length(); i++) {
					elements.add(values.get(i));
				}
			} else {
				// if knot is empty add whole root
				if (split.length > 0 && split[0].length() > 0 && !split[0].equalsIgnoreCase("e")) {
					Object item = root.get(split[0]);

					if (item instanceof JSONObject) {
						elements.add(item);
					} else if (item instanceof JSONArray) {
						JSONArray array = (JSONArray) item;
						for (int i = 0; i < array.length(); i++) {
							elements.add(array.getJSONObject(i));
						}
					}
				} else {
					if (root.has("HACK")) {
						JSONArray array = root.getJSONArray("HACK");
						for (int i = 0; i < array.length(); i++) {
							elements.add(array.getJSONObject(i));
						}
					} else {
						elements.add(root);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, "[parser] failed to parse entity: " + entity, e);
		}

		return elements;
	}

	/**
	 * Move json root to the knot of entity
	 * 
	 * @param jsonObject
	 * @param split
	 * @return
	 * @throws JSONException
	 */
	private Object moveToLastNode(Object jsonObject, String[] split) throws JSONException {
		Object current = jsonObject;

		// Starts at 1 since the caller resolved segment 0; the last segment is left to the caller,
		// e.g. "a/b/c" steps into "b" only.
		for (int i = 1; i < split.length; i++) {
			if (!split[i].equals("e")) {
				// If an object and the end of loop not yet reached
				if (current instanceof JSONObject && i != split.length - 1) {
					current = ((JSONObject) current).get(split[i]);
					// if array extract element to construct a new array and by
					// pass the tag in
					// parameter
				} else if (current instanceof JSONArray) {
					if (i != split.length - 1) {
						JSONArray newArray = new JSONArray();

						for (int j = 0; j < ((JSONArray) current).length(); j++) {
							Object tmp = ((JSONArray) current).get(j);
							if (tmp instanceof JSONObject) {
								Object item = ((JSONObject) tmp).get(split[i]);

								newArray.put(item);
								current = newArray;
							}
						}
					}
				}
			} else {
				// we have a e node which we follow skip this level
				if (i < split.length - 2) {
					if (current instanceof JSONArray) {
						// An "e" takes the first array element only when two or more segments
						// follow it.
						current = ((JSONArray) current).get(0);
					}
				}
			}
		}
		return current;
	}

	@Override
	public List<?> getAttributes(String entity, Object parent) throws ParserException {
		// Returns null, not an empty list.
		return null;
	}

	@Override
	public List<?> getElements(String element, Object parent) throws ParserException {
		// Only a null parent starts at root with "/o/" stripped; every non-"e" segment, the last
		// included, is then stepped into.
		if (parent == null) {
			parent = root;
			element = element.replace("/o/", "");
		}

		List<Object> elements = new ArrayList<Object>();

		String[] split = element.split("/");
		try {
			Object tmp = parent;

			for (String elem : split) {
				if (!elem.equalsIgnoreCase("e")) {
					tmp = getElement(elem, tmp);
				}
			}

			if (tmp instanceof JSONArray) {
				JSONArray items = (JSONArray) tmp;
				for (int i = 0; i < items.length(); i++) {
					elements.add(items.get(i));
				}
			} else {
				elements.add(tmp);
			}

		} catch (JSONException e) {
			Log.w(TAG, "[getElements] failed to get element: " + element);
		}

		return elements;
	}

	/**
	 * @param elem
	 * @param tmp
	 * @return
	 * @throws JSONException
	 */
	private Object getElement(String elem, Object tmp) throws JSONException {
		Object o = "";

		if (tmp instanceof JSONObject) {
			if (elem.equalsIgnoreCase("e")) {
				o = ((JSONObject) tmp).getJSONArray(elem);
			} else {
				o = ((JSONObject) tmp).get(elem);
			}
		} else if (tmp instanceof JSONArray) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < ((JSONArray) tmp).length(); i++) {
				try {
					// Null, non-object or keyless entries are skipped, so the result may be
					// shorter than the input.
					if (!((JSONArray) tmp).isNull(i)) {
						Object object = ((JSONArray) tmp).getJSONObject(i).get(elem);
						array.put(object);
					}
				} catch (JSONException e) {
					Log.w(TAG, "[getElements] failed to get element: " + elem + " index : " + i);
				}
			}
			o = array;
		}

		return o;
	}

}

/*
 * Resolves content paths against a root IContentAccessor and converts the results. parse splits a
 * path with PathHelper and walks its segments. At each step getDataTypeParse picks a parser for
 * the current value's type, and that step's result becomes the input of the next. parseContentPath
 * adds formatting and pattern substitution on top of parse, and the typed methods turn the outcome
 * into strings, numbers or booleans. Every parse call first runs prepareParsing on the held
 * accessor.
 */
package com.zenravel.plugin.path.parser;

import android.util.Log;

import com.zenravel.client.android.mobyk.object.MathPathVo;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.client.android.mobyk.object.path.SimpleContentPathVo;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.utils.DateUtils;
import com.zenravel.client.android.mobyk.utils.GeoUtils;
import com.zenravel.client.android.mobyk.utils.NumberUtils;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.plugin.context.accessor.IAbstractContentAccessor;
import com.zenravel.plugin.context.accessor.IApplicationContentAccessor;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.accessor.IElementContentAccessor;
import com.zenravel.plugin.context.accessor.IEntitiesContentAccessor;
import com.zenravel.plugin.context.accessor.IEntityContentAccessor;
import com.zenravel.plugin.context.accessor.IEventParamsContentAccessor;
import com.zenravel.plugin.context.accessor.IModuleContentAccessor;
import com.zenravel.plugin.context.accessor.IRectContentAccessor;
import com.zenravel.plugin.context.accessor.IStaticContentAccessor;
import com.zenravel.plugin.context.accessor.IUserContentAccessor;
import com.zenravel.plugin.path.utils.PathHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class PathParser {

    public static final String TAG = "PathParser";

    /**
     * Format names that parseContentPath compares with equals, so case-sensitively, against each
     * path's localisation and text format settings.
     */
    public static String ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE = "distance";
    public static String ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE_MILES = "distance_miles";
    public static String ELEMENT_CONTENT_LOCATION_FORMAT_ADDRESS = "address";
    public static String ELEMENT_CONTENT_TEXT_FORMAT_CAMELCASE = "camelcase";
    public static String ELEMENT_CONTENT_TEXT_FORMAT_UPPERCASE = "uppercase";
    public static String ELEMENT_CONTENT_TEXT_FORMAT_LOWERCASE = "lowercase";

    /**
     * Root accessor where every walk starts; when it is null, parse returns null.
     */
    private IContentAccessor contentAccessor;

    public PathParser(IContentAccessor contentAccessor) {
        this.contentAccessor = contentAccessor;
    }

    public IContentAccessor getContentAccessor() {
        return contentAccessor;
    }

    /**
     * Creates a new parser for the runtime type of the current value. The checks run in order, so
     * an object that implements several accessor interfaces gets the first matching parser; an
     * IRectContentAccessor that is also an IContentAccessor goes to RectDataTypeParser.
     * Unrecognised types get ObjectDataTypeParser, which returns null.
     */
    public IDataTypeParser getDataTypeParse(Object data) {

        if (data instanceof IRectContentAccessor)
            return new RectDataTypeParser();

        else if (data instanceof IContentAccessor) {
            return new SourceDataTypeParser();

        } else if (data instanceof IEventParamsContentAccessor) {
            return new EventParamsDataTypeParser();

        } else if (data instanceof IContextContentAccessor) {
            return new ContextDataTypeParser();

        } else if (data instanceof IEntitiesContentAccessor) {
            return new EntitiesDataTypeParser();

        } else if (data instanceof IUserContentAccessor) {
            return new UserDataTypeParser();

        } else if (data instanceof IEntityContentAccessor) {
            return new EntityDataTypeParser();

        } else if (data instanceof IApplicationContentAccessor) {
            return new ApplicationDataTypeParser();

        } else if (data instanceof IModuleContentAccessor) {
            return new ElementsDataTypeParser();

        } else if (data instanceof IElementContentAccessor) {
            return new ElementDataTypeParser();

        } else if (data instanceof IStaticContentAccessor) {
            return new StaticDataTypeParser();

        } else {
            return new ObjectDataTypeParser();
        }
    }

    public Object getData(Object data, String subpath) {
        IDataTypeParser dataTypeParser = getDataTypeParse(data);
        return dataTypeParser.getData(data, subpath);
    }

    public Object parse(String path) {

        if (this.contentAccessor != null) {
            // Runs on every call, even when the path splits into no segments.
            contentAccessor.prepareParsing();

            ArrayList<String> pathSplit = PathHelper.splithPath(path);
            Object fixedParser = null;
            // An empty split leaves the result null; the root accessor itself is not returned.
            if (pathSplit.size() > 0) {
                fixedParser = contentAccessor;
                for (int i = 0 ; i < pathSplit.size() ; i++) {
                    if (fixedParser != null) {
                        fixedParser = getData(fixedParser, pathSplit.get(i));
                    } else {
                        Log.d(TAG, "Error parsing path : " + path);
                        Log.d(TAG, pathSplit.get(i) + " not exist");
                    }
                }
            }

            // Wrapper accessors are unwrapped, so callers get the underlying value and not the
            // accessor.
            if (fixedParser instanceof IAbstractContentAccessor)
                fixedParser = ((IAbstractContentAccessor) fixedParser).getData();

            return fixedParser;
        }
        return null;
    }

    /**
     * Resolves each sub-path and applies its optional date, number, localisation and text formats
     * in that order, each working on the previous step's output. It then returns the value
     * directly or substitutes it into the pattern.
     */
    public Object parseContentPath(ContentPathVo contentPath) {
        if (contentPath != null) {
            // If the pattern contain multiple keys we will return a string
            String toReturn = contentPath.getPattern();
            // With a null pattern the method returns inside the first iteration, so only the first
            // path counts. With no paths it returns the pattern unchanged, which may be null.
            for (SimpleContentPathVo path : contentPath.getPaths()) {
                Object parsed = null;
                if (path != null) {
                    parsed = parse(path.getPath());

                    // If date format
                    if (parsed != null && path.getContentDateFormat() != null && ObjectConverterUtils.checkIsDate(parsed)) {
                        Date date = ObjectConverterUtils.castToDate(parsed);
                        parsed = DateUtils.getDateStringWithFormat(date, path.getContentDateFormat());
                    }

                    // Numeric values are reformatted with the path's number format in the same
                    // way; non-numeric values keep their form.
                    if (parsed != null && path.getNumberFormat() != null && ObjectConverterUtils.checkIsNumeric(parsed)) {
                        Number number = ObjectConverterUtils.castToNumberValue(parsed);
                        parsed = NumberUtils.getNumberStringWithFormat(number, path.getNumberFormat());
                    }

                    // Localisation formats apply only to String values. The two distance formats
                    // pass the string, and the current location from a new GeoPositionManager, to
                    // GeoUtils.formatLocation.
                    if (parsed != null && path.getLocalisationFormat() != null && String.class.isAssignableFrom(parsed.getClass())) {
                        if (path.getLocalisationFormat().equals(ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE) ||
                            path.getLocalisationFormat().equals(ELEMENT_CONTENT_LOCATION_FORMAT_DISTANCE_MILES)) {
                                GeoPositionManager geoPositionManager = new GeoPositionManager();
                                parsed = GeoUtils.formatLocation((String) parsed, path.getLocalisationFormat(), geoPositionManager.getActualLocation());

                        } else if (path.getLocalisationFormat().equals(ELEMENT_CONTENT_LOCATION_FORMAT_ADDRESS)) {
                            // TODO : Localisation address from lat long
                        }
                    }


                    // Text formats also apply only to String values, and an unrecognised format
                    // name leaves the value unchanged.
                    if (parsed != null && path.getTextFormat() != null && String.class.isAssignableFrom(parsed.getClass())) {
                        String stringParsed = ObjectConverterUtils.castToString(parsed);
                        if (stringParsed != null) {
                            String textFormat = path.getTextFormat();
                            if (ELEMENT_CONTENT_TEXT_FORMAT_CAMELCASE.equals(textFormat)) {
                                // capitalize changes only the first character, so "paris city"
                                // becomes "Paris city".
                                parsed = StringUtils.capitalize(stringParsed);
                            } else if (ELEMENT_CONTENT_TEXT_FORMAT_UPPERCASE.equals(textFormat)) {
                                parsed = StringUtils.upperCase(stringParsed);
                            } else if (ELEMENT_CONTENT_TEXT_FORMAT_LOWERCASE.equals(textFormat)) {
                                parsed = StringUtils.lowerCase(stringParsed);
                            }
                        }
                    }
                }

                if (toReturn == null) {
                    return parsed;
                } else {
                    // Every occurrence of "{identifier}" in the pattern is replaced, and a null
                    // value becomes a single space. Example: pattern "{a} - {b}" with a resolving
                    // to "Paris" and b to null gives "Paris -  ". Paths without an identifier
                    // leave the pattern as it is.
                    if (path != null && path.getIdentifier() != null) {
                        if (parsed != null) {
                            toReturn = toReturn.replace("{"+path.getIdentifier()+"}", parsed.toString());
                        } else
                            toReturn = toReturn.replace("{"+path.getIdentifier()+"}", " ");
                    }
                }
            }

            return toReturn;
        }

        return null;
    }

    /**
     * Returns a display string. Strings come back as they are, and non-empty Lists and JSONArrays
     * are joined with ", ", so ["a", "b"] gives "a, b". Anything else, empty collections included,
     * goes through toString().
     */
    public String parseStringContentPath(ContentPathVo contentPath) {
        if (contentPath != null) {
            Object toRet = parseContentPath(contentPath);
            if (toRet != null) {
                if (toRet instanceof String) {
                    return (String)toRet;
                } else if (toRet instanceof List && ((List)toRet).size() > 0) {
                    String retString = new StringBuilder(((List)toRet).get(0).toString()).toString();
                    for (int i  = 1 ; i < ((List)toRet).size() ; i++) {
                        retString = new StringBuilder(retString).append(", ").append(((List)toRet).get(i).toString()).toString();
                    }
                    return retString;
                } else if (toRet instanceof JSONArray && ((JSONArray)toRet).length() > 0) {
                    try {
                        String retString = new StringBuilder(((JSONArray)toRet).get(0).toString()).toString();
                        for (int i  = 1 ; i < ((JSONArray)toRet).length() ; i++) {
                            retString = new StringBuilder(retString).append(", ").append(((JSONArray)toRet).get(i).toString()).toString();
                        }
                        return retString;

                    } catch (JSONException e) {
                        Log.e(TAG, "[parseStringContentPath] Failed to parse String", e);
                    }
                }
                return toRet.toString();
            }
        }
        return null;
    }

    /**
     * Convenience wrapper that builds a ContentPathVo from the raw key path.
     */
    public String parseString(String keyPath) {
        return parseStringContentPath(new ContentPathVo(keyPath));
    }

    /**
     * Parses the math path's number and negates it when flagged. Negation goes through floatValue,
     * so Integer 3 becomes Float -3.0, and a null number stays null.
     */
    public Number parseMathPath(MathPathVo mathPath) {
        Number retNumber = parseNumber(mathPath.getPath());
        if (mathPath.isNegative() && retNumber != null) {
            retNumber = - (retNumber.floatValue());
        }
        return retNumber;
    }

    /**
     * Never returns null. Only Boolean results, and the strings "true" or "false" in any letter
     * case, are read; any other result, or no result, gives false.
     */
    public Boolean parseBoolean(String path) {
        Object retObject = parse(path);
        boolean retValue = false;
        if (retObject != null) {
            if (Boolean.class.isAssignableFrom(retObject.getClass())) {
                retValue = (Boolean) retObject;
            } else if (String.class.isAssignableFrom(retObject.getClass()) &&
                    (((String) retObject).equalsIgnoreCase("true") ||
                    ((String) retObject).equalsIgnoreCase("false"))) {
                retValue = Boolean.valueOf(((String) retObject));
            } else {
                retValue = false;
            }
        }
        return retValue;
    }

    /**
     * Returns a Number result as it is and parses a String as a Float, so "12" gives 12.0f.
     * Strings that fail to parse are logged and give null, as do results of any other type.
     */
    public Number parseNumber(String path) {
        Object retObject = parse(path);
        Number retNumber = null;
        if (retObject != null) {
            try {

                if (String.class.isAssignableFrom(retObject.getClass())) {
                    retObject = Float.parseFloat((String)retObject);
                }

                if (Number.class.isAssignableFrom(retObject.getClass())) {
                    retNumber = (Number) retObject;
                }

            } catch (NumberFormatException e) {
                Log.e(TAG, "[parseNumber] Failed to parse number", e);
            }
        }
        return retNumber;
    }

    /**
     * Integer counterpart of parseNumber. Strings must be plain integers: "12.5" fails, is logged
     * and gives null. Number results are truncated by intValue, so 12.7 gives 12.
     */
    public Integer parseInteger(String path) {
        Object retObject = parse(path);
        Integer retValue = null;
        if (retObject != null) {
            try {

                if (String.class.isAssignableFrom(retObject.getClass())) {
                    retObject = Integer.parseInt((String)retObject);
                }

                if (Number.class.isAssignableFrom(retObject.getClass())) {
                    retValue = ((Number) retObject).intValue();
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "[parseNumber] Failed to parse number", e);
            }
        }
        return retValue;
    }

    /**
     * Primitive variant that returns 0 when the value is missing or does not parse.
     */
    public int parseInt(String path) {
        Integer integerValue =  parseInteger(path);
        return integerValue != null ? integerValue : 0;
    }

    /**
     * Primitive variant that returns 0.0f when the value is missing or does not parse.
     */
    public float parseFloat(String path) {
        Number numberValue =  parseNumber(path);
        return numberValue != null ? numberValue.floatValue() : 0.0f;
    }
}

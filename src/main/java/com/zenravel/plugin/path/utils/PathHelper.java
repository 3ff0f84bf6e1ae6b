/*
 * Static helpers for content paths. splithPath breaks a path into '/'-separated segments, the
 * first segment picks the ContentSource by keyword, and the last segment carries the context key,
 * entity field or element reference. getObjectDefinition separately parses nested angle-bracket
 * type definitions into an ObjectDefinitionVo. The ContentPathVo helpers apply the source and
 * element checks to every simple path a ContentPathVo holds.
 */
package com.zenravel.plugin.path.utils;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.client.android.mobyk.object.path.SimpleContentPathVo;
import com.zenravel.plugin.context.model.ObjectDefinitionVo;
import com.zenravel.plugin.context.model.ObjectTypeEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PathHelper {

    private static final String TAG = "PathHelper";

    /**
     * Uses substring containment in a fixed order and the first hit wins, so
     * "entities[#3]/context" is DYNAMIC and "appview" is APPLICATION; null or no keyword gives
     * UNKNOW.
     */
    public static ContentSource getContentSourceTypeBySubpath(String subpath) {
        if (subpath != null) {
            if (subpath.contains("entities[")) {
                return ContentSource.DYNAMIC;
            } else if (subpath.contains("context")) {
                return ContentSource.CONTEXT;
            } else if (subpath.contains("user")) {
                return ContentSource.USER;
            } else if (subpath.contains("app")) {
                return ContentSource.APPLICATION;
            } else if (subpath.contains("static")) {
                return ContentSource.STATIC;
            } else if (subpath.contains("action")) {
                return ContentSource.RESULT_ACTION;
            } else if (subpath.contains("view")) {
                return ContentSource.ELEMENT;
            }
        }
        return ContentSource.UNKNOW;
    }

    public static ContentSource getContentSourceTypeByPath(String path) {

        // Only the first segment decides: "context/user" is CONTEXT.
        ArrayList<String> split = splithPath(path);
        return split.size() > 0 ? getContentSourceTypeBySubpath(split.get(0)) : ContentSource.UNKNOW;
    }

    public static boolean isNumeric(String str) {
        // Accepts "-12" and "3.5" but not "+1", ".5" or "1e3".
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * Splits on '/' and drops empty segments, so "/context//key" gives [context, key]. After the
     * first '"' every later '/' stays inside the current segment, so static/string["a/b"] gives
     * [static, string["a/b"]]. Quotes are not paired or escaped here.
     */
    public static ArrayList<String> splithPath(String path) {
        ArrayList<String> split = new ArrayList<String>();
        if (path != null) {
            String item = "";
            boolean splitComplete = false;
            for(int i = 0; i < path.length(); i++) {
                switch (path.charAt(i)) {
                    case '/':
                        if(splitComplete) {
                            item += path.charAt(i);
                        } else if(!item.isEmpty()) {
                            split.add(item);
                            item = "";
                        }
                        break;
                    case '"':
                        // The quote character itself is still added by the default branch.
                        splitComplete = true;
                        //Falls through
                    default:
                        item += path.charAt(i);
                }
            }

            if(!item.isEmpty()) {
                split.add(item);
            }
        }
        return split;
    }

    /**
     * Returns 0 for null, strings shorter than two characters, unknown '$' names and non-numeric
     * '#' values; the listed '$' names map to fixed negative ids and "#42" gives 42.
     */
    public static int getEntityFieldIdWithSubpath(String subpath) {
        int res = 0;
        if (subpath != null && subpath.length() > 1) {
            switch (subpath.charAt(0)) {
                case '$':
                    switch (subpath) {
                        case "$uid":
                            res = -104;
                            break;
                        case "$email":
                            res = -101;
                            break;
                        case "$role":
                            res = -102;
                            break;
                        case "$language":
                            res = -16;
                            break;
                        case "$login":
                            res = -100;
                            break;
                        default:
                    }
                    break;
                case '#':
                    String s = subpath.substring(1);
                    if (isNumeric(s)) {
                        res = Integer.parseInt(s);
                    }
            }
        }
        return res;
    }

    /**
     * Returns the last segment only when the first is a context segment, so "context/lang" gives
     * "lang"; otherwise null.
     */
    public static String getKeyContextWithPath(String path) {
        ArrayList<String> pathSplit = splithPath(path);
        return pathSplit.size() > 0 && PathHelper.getContentSourceTypeBySubpath(pathSplit.get(0)) == ContentSource.CONTEXT ? pathSplit.get(pathSplit.size() -1) : null;
    }

    /**
     * Same rule for entity and user paths: "entities[#5]/#42" gives "#42".
     */
    public static String getEntitySubpath(String path) {
        ArrayList<String> pathSplit = splithPath(path);
        return pathSplit.size() > 0 && (PathHelper.getContentSourceTypeBySubpath(pathSplit.get(0)) == ContentSource.DYNAMIC || PathHelper.getContentSourceTypeBySubpath(pathSplit.get(0)) == ContentSource.USER) ? pathSplit.get(pathSplit.size() -1) : null;
    }

    public static int getEntityFieldIdWithPath(String path) {
        // A path that is neither entity nor user yields null here, which
        // getEntityFieldIdWithSubpath turns into 0.
        String subpath = getEntitySubpath(path);

        return getEntityFieldIdWithSubpath(subpath);
    }

    /*Get elementId from a subpath like element[#1193]*/
    public static String getElementIdWithSubPath(String subpath) {
        // Removes every "element[" and every "]", so the remaining text must begin with '#' to
        // give an id.
        String elementUid = subpath.replace("element[","").replace("]","");

        if(elementUid.charAt(0) == '#') {
            return elementUid.substring((1));
        }
        return null;
    }

    public static String getElementIdWithPath(String path) {
        ArrayList<String> pathSplit = splithPath(path);

        // Element ids are only looked for when the first segment maps to ELEMENT; the first
        // segment containing "element[" wins.
        if (pathSplit.size() > 0 && PathHelper.getContentSourceTypeBySubpath(pathSplit.get(0)) == ContentSource.ELEMENT) {
            for(int i = 0; i < pathSplit.size(); i++) {
                if(pathSplit.get(i).contains("element[")) {
                    return PathHelper.getElementIdWithSubPath(pathSplit.get(i));
                }
            }
        }
        return null;
    }

    public static ObjectDefinitionVo getObjectDefinition(String definition) {
         // Splits the definition at each '<' and drops every '>', so "A<B<#7>>" gives [A, B, #7];
         // nesting depth is not recorded.
         List<String> params = new ArrayList<>();

        params.add("");
        for(int i = 0; i < definition.length(); i++) {
            char nextChar = definition.charAt(i);
            if (nextChar == '<') {
                params.add("");
            } else if (nextChar != '>') {
                String actual = params.get(params.size() -1);
                actual += nextChar;
                params.set(params.size() -1, actual);
            }
        }
        ObjectDefinitionVo objectType = new ObjectDefinitionVo();
        try {
            for (String defString : params) {

                // Parts are classified in order, and later parts depend on the type set by earlier
                // ones.
                ObjectTypeEnum typeEnum = ObjectTypeEnum.getObjectType(defString);
                if (typeEnum == ObjectTypeEnum.COLLECTION) {
                    objectType.setIsMultiple(true);
                } else if (typeEnum != ObjectTypeEnum.UNDEFINED && objectType.getType() != ObjectTypeEnum.UNDEFINED) {
                    objectType.setType(typeEnum);
                } else if (objectType.getType() == ObjectTypeEnum.ENTITY) {
                    if (defString.charAt(0) == '#') {
                        objectType.setEntityId(Integer.parseInt(defString.substring(1)));
                    }
                } else {
                    // Any other part must look like "#fieldId,type" with a positive field id and a
                    // recognized type; anything else is rejected as invalid.
                    if (defString.contains(",")) {
                        String[] mapDescription = defString.split(",");
                        if (mapDescription.length == 2) {
                            objectType.setEntityFieldId(Integer.parseInt(mapDescription[0].substring(1)));
                            objectType.setType(ObjectTypeEnum.getObjectType(mapDescription[1]));
                        }
                        if (objectType.getType() == ObjectTypeEnum.UNDEFINED || objectType.getEntityFieldId() <= 0) {
                            throw new MobyKException("Definition " + definition + " is invalid");
                        }
                    } else {
                        throw new MobyKException("Definition " + definition + " is invalid");
                    }
                }
            }

        } catch (MobyKException | NumberFormatException e) {
            // The first invalid part, or a failed number parse, stops the loop; the error is
            // logged and the partly filled definition is returned instead of propagating.
            Log.e(TAG, "Definition "+ definition +" is invalid", e);
        }
        return objectType;
    }

    /**
     * True when any simple path's first segment maps to contentSource; a null sourcePath gives
     * false.
     */
    public static boolean hasContentSource(ContentPathVo sourcePath, ContentSource contentSource) {
        if (sourcePath != null) {
            for (SimpleContentPathVo simplePath : sourcePath.getPaths()) {
                ContentSource path = PathHelper.getContentSourceTypeByPath(simplePath.getPath());
                if(path == contentSource){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasContentSource, sourcePath must not be null here; paths without an element id are
     * skipped.
     */
    public static List<String> getElementsIdWithPath(ContentPathVo sourcePath) {
        List<String> elementsId = new ArrayList<>();
        for(SimpleContentPathVo simplePath: sourcePath.getPaths()) {
            String elementId = PathHelper.getElementIdWithPath(simplePath.getPath());
            if(elementId != null) {
                elementsId.add(elementId);
            }
        }
        return elementsId;
    }
}

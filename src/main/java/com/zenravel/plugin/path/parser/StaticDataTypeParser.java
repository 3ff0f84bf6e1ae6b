/*
 * Resolves a static-value subpath such as string[#key,"text"] against an IStaticContentAccessor.
 * The text before the first '[' names the data type. The bracketed list is split into marked
 * items: '#' for keys and '%' for quoted literals. getData converts each item according to that
 * type, looking keys up in the accessor for "string" and turning literals into Booleans for
 * "bool". It returns null, the single value, or a list.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IStaticContentAccessor;

import java.util.ArrayList;
import java.util.List;

public class StaticDataTypeParser implements IDataTypeParser {

    /**
     * Collects characters up to the first '['; setting i to the length ends the loop.
     * "bool[\"true\"]" gives "bool", and a subpath with no '[' is returned whole.
     */
    private String getStaticDataType(String subpath) {
        String item = "";
        for(int i = 0; i < subpath.length(); i++) {
            switch (subpath.charAt(i)) {
                case '[':
                    i = subpath.length();
                    break;
                default:
                    item += subpath.charAt(i);
            }
        }
        return item;
    }

    /**
     * Tokenizes character by character once a '[' is seen, ignoring everything before it and any
     * character outside an item. A '"' opens a literal whose item starts with '%' and closes at
     * the next unescaped '"'. A '#' outside a literal opens a key, kept with its '#', that ends at
     * ']' or ','. A backslash is dropped and makes a following '"' literal text. Example:
     * static[#greeting,"a\"b"] yields #greeting and %a"b.
     */
    private List<String> getStaticValue(String subpath) {
        String item = "";
        List<String> items = new ArrayList<>();
        boolean hasBegin = false;
        boolean stringBegin = false;
        boolean isKey = false;
        boolean jump = false;
        for(int i = 0; i < subpath.length(); i++) {
            switch (subpath.charAt(i)) {
                // No break: the '[' also runs through the default branch, where it adds nothing
                // because no item is open yet.
                case '[':
                    hasBegin = true;
                default:
                    if (hasBegin) {
                        switch (subpath.charAt(i)) {
                            case '"':
                                if (jump) {
                                    jump = false;
                                    if (stringBegin) {
                                        item += subpath.charAt(i);
                                    }
                                } else {
                                    if (!stringBegin) {
                                        stringBegin = true;
                                        item = "%";
                                    } else {
                                        stringBegin = false;
                                        items.add(item);
                                        item = "";
                                    }
                                }
                                break;
                            default:
                                // The '#' then reaches the default case below and is appended, so
                                // key items keep their marker.
                                if (!stringBegin && subpath.charAt(i) == '#') {
                                    stringBegin = true;
                                    isKey = true;
                                }
                                // Any character other than a backslash clears the escape, so it
                                // only affects an immediately following quote.
                                jump = false;
                                switch (subpath.charAt(i)) {
                                    case '\\':
                                        jump = true;
                                        break;
                                    case ']':
                                    case ',':
                                        // Inside a literal, ']' and ',' are plain text; they only
                                        // end key items.
                                        if (isKey) {
                                            stringBegin = false;
                                            isKey = false;
                                            items.add(item);
                                            item = "";
                                        } else if (stringBegin) {
                                            item += subpath.charAt(i);
                                        }
                                        break;
                                    default:
                                        if (stringBegin) {
                                            item += subpath.charAt(i);
                                        }
                                }
                        }
                    }
            }
        }
        // An unterminated key or literal at the end of the subpath is still kept.
        if (!item.isEmpty()) {
            items.add(item);
        }
        return items;
    }

    @Override
    public Object getData(Object data, String subPath) {
        if (data instanceof IStaticContentAccessor) {
            IStaticContentAccessor accessor = (IStaticContentAccessor)data;
            String dataType = getStaticDataType(subPath);
            List<String> values = getStaticValue(subPath);
            ArrayList result = new ArrayList<>();
            for(String value: values) {
                if(value == null) continue;
                if(value.isEmpty()) {
                    result.add(value);
                    continue;
                }

                // Dispatches on the marker added by getStaticValue; items starting with any other
                // character are dropped.
                switch(value.charAt(0)) {
                    case '#':
                        // Only the "string" type resolves keys through the accessor; other types
                        // return the key text without its '#'.
                        if(dataType.equals("string")) {
                            result.add(accessor.getStaticDataByKey(value.substring(1)));
                        } else {
                            result.add(value.substring(1));
                        }
                        break;
                    case '%':
                        String valueString = value.substring(1);
                        if(dataType.equals("bool")) {
                            // Anything other than exactly "true", including "TRUE", becomes false.
                            if(valueString.equals("true")) {
                                result.add(Boolean.valueOf(true));
                            } else {
                                result.add(Boolean.valueOf(false));
                            }
                        } else {
                            result.add(valueString);
                        }
                }

            }
            // Unwraps a single value; no values, or data that is not an IStaticContentAccessor,
            // give null.
            if(result.size() > 1) {
                return result;
            } else if(result.size() == 1) {
                return result.get(0);
            }

        }

        return null;
    }
}

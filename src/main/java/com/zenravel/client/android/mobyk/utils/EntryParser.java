/*
 * Reads and writes parameters in URLs laid out by a pattern whose placeholders appear as {name}
 * path segments. getParameter finds a path parameter by the position of its placeholder in the
 * pattern, or a query parameter by name. setParameters fills placeholders and appends query
 * parameters in list order, then prefixes the host. PathHelper splits each value path, and its
 * first element selects url[@url] or url[@get] handling.
 */
package com.zenravel.client.android.mobyk.utils;

import android.util.Pair;

import com.zenravel.plugin.path.utils.PathHelper;

import java.util.List;

public class EntryParser {
    private static final String TAG = "EntryParser";

    private static final String GET_TYPE = "url[@get]";
    private static final String URL_TYPE = "url[@url]";

    private String pattern;

    public EntryParser(String pattern) {
        this.pattern = pattern;
    }

    public String getParameter(String url, String valuePath) {
        if (valuePath != null) {
            List<String> path = PathHelper.splithPath(valuePath);
            String method = path.get(0);

            String parameterName = path.get(1);
            if (URL_TYPE.equalsIgnoreCase(method)) {
                int indexParameter = getIndexParameter(this.pattern, parameterName);

                String urlPath = url.substring(url.indexOf("//") + 2);
                if (url.startsWith("http")) {
                    urlPath = urlPath.substring(urlPath.indexOf("/") + 1);
                }


                if (urlPath.contains("?")) {
                    urlPath = urlPath.substring(0, urlPath.indexOf("?"));
                }

                String[] split = urlPath.split("/");
                if (indexParameter > -1 && indexParameter < split.length) {
                    return split[indexParameter];
                }
            } else if (GET_TYPE.equalsIgnoreCase(method)) {
                // With no '?', indexOf gives -1, so the whole URL is scanned. Names match
                // case-insensitively and the first match wins. A bare name returns "", and the
                // split limit of 2 keeps any later '=' in the value.
                String queryString = url.substring(url.indexOf("?") + 1);
                String[] params = queryString.split("&");
                for (String param : params) {
                    String[] split = param.split("=", 2);
                    if (split[0].equalsIgnoreCase(parameterName)) {
                        return split.length > 1 ? split[1] : "";
                    }
                }
            }
        }
        return null;
    }

    public String setParameters(String host, List<Pair<String, String>> keysValues) {
        String tmp = this.pattern;
        String parameterName;

        for (Pair<String, String> keyValue : keysValues) {
            if (keyValue != null) {
                List<String> pathSlited = PathHelper.splithPath(keyValue.first);
                String method = pathSlited.get(0);

                if (URL_TYPE.equalsIgnoreCase(method)) {
                    // Fills whichever placeholder comes first in the current string, not the one
                    // named by the key, so path values must be listed in pattern order.
                    parameterName = findParameterName(tmp);
                    tmp = tmp.replace("{" + parameterName + "}", keyValue.second);
                } else if (GET_TYPE.equalsIgnoreCase(method)) {
                    // The query name is the last path element. Its placeholder and one trailing
                    // slash are removed, then ?name=value or &name=value is appended unencoded, so
                    // "a/42" with q=x gives "a/42?q=x".
                    parameterName = pathSlited.get(pathSlited.size() - 1);

                    String url = tmp.replace("{" + parameterName + "}", "");

                    if (url.endsWith("/")) {
                        url = url.substring(0, url.length() -1);
                    }

                    String queryString = "?";
                    if (url.contains(queryString)) {
                        queryString = "&";
                    }
                    tmp = new StringBuilder(url)
                            .append(queryString).append(parameterName).append("=").append(keyValue.second).toString();
                }
            }
        }

        return host + tmp;
    }

    private String findParameterName(String pattern) {
        String parameterName = null;

        if (pattern.contains("{") && pattern.contains("}")) {
            parameterName = pattern.substring(pattern.indexOf("{") + 1, pattern.indexOf("}"));
        }

        return parameterName;
    }

    private int getIndexParameter(String pattern, String parameterName) {
        String[] split = pattern.split("/");
        for (int i =0; i < split.length; i++) {
            if (split[i].equalsIgnoreCase("{" + parameterName + "}")) return i;
        }

        return -1;
    }

}

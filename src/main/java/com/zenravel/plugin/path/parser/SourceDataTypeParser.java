/*
 * Handles path segments applied to the root IContentAccessor, choosing by substring tests in a
 * fixed order where the first match wins. EntitiesDataTypeParser or ViewDataTypeParser resolves
 * "entities" and "view[" segments at once, using the whole segment. Context, user, app, static,
 * event and "." segments return the matching accessor, and the next segment is parsed against it.
 * Unmatched segments, or data of another type, give null.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IContentAccessor;

public class SourceDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {
        if (data instanceof IContentAccessor) {
            IContentAccessor contentAccessor = (IContentAccessor) data;

            if (subpath.contains("entities")) {
                EntitiesDataTypeParser entitiesParser = new EntitiesDataTypeParser();
                return entitiesParser.getData(contentAccessor.getEntitiesContentAccessor(), subpath);

            } else if (subpath.contains("context")) {
                return contentAccessor.getContextContentAccessor();

            } else if (subpath.contains("view[")) {

                ViewDataTypeParser elementsParser = new ViewDataTypeParser();
                return elementsParser.getData(contentAccessor.getViewContentAccessor(), subpath);

            } else if (subpath.contains("user")) {

                return contentAccessor.getUserContentAccessor();

            } else if (subpath.contains("app")) {

                return contentAccessor.getApplicationContentAccessor();

            } else if (subpath.contains("static")) {
                return contentAccessor.getStaticContentAccessor();

            } else if (subpath.contains("event")) {
                return contentAccessor.getEventParamsContentAccessor();
            } else if (subpath.contains(".")) {
                return contentAccessor.getRelativeAccessor();
            }
        }

        return null;
    }

}

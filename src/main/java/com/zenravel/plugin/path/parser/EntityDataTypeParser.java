/*
 * Reads data of one entity from an IEntityContentAccessor. Subpaths starting with '$' name
 * built-in metadata: index, uid, dates, title, state, score, distance, language and user details.
 * A '#' followed by digits selects a field by numeric id, and any other text is used as a field
 * alias. Data of another type gives null.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IEntityContentAccessor;

public class EntityDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {
        if (data instanceof IEntityContentAccessor) {
            IEntityContentAccessor entity = (IEntityContentAccessor) data;
            // The first character chooses the kind of lookup, and charAt(0) needs a non-empty
            // subpath.
            char first = subpath.charAt(0);
            if (first == '$') {
                switch (subpath) {
                    case "$index" :
                        return entity.getIndex();

                    case "$uid" :
                        return entity.getUid();

                    case "$publish-date" :
                        return entity.getPublishDate();

                    case "$unpublish-date" :
                        return entity.getUnPublishDate();

                    case "$created-date" :
                        return entity.getCreatedDate();

                    case "$updated-date" :
                        return entity.getUpdatedDate();

                    case "$title" :
                        return entity.getTitle();

                    case "$state" :
                        return entity.getState();

                    case "$score" :
                        return entity.getScore();

                    case "$distance" :
                        return entity.getDistance();

                    case "$language" :
                        return entity.getLanguage();

                    case "$user-uid" :
                        return entity.getUserUid();

                    case "$user-login" :
                        return entity.getUserLogin();

                    case "$user-email" :
                        return entity.getUserEmail();
                }
            }
            // Unknown '$' keys fall through to the field lookup by alias
            if (first == '#') {
                // Example: "#12" selects field id 12. If the text after '#' is not an integer,
                // Integer.valueOf throws a NumberFormatException, and this method does not catch
                // it.
                int fieldUid = Integer.valueOf(subpath.substring(1));
                return entity.getFieldById(fieldUid);
            } else {
                // Example: "city", or an unknown key such as "$foo", goes unchanged to the alias
                // lookup.
                return entity.getFieldByAlias(subpath);
            }
        }
        return null;
    }
}

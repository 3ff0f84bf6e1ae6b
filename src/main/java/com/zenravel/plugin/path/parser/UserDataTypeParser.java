/*
 * Extends the entity parser with a user-specific '$' key, answering "$user-role" from the
 * IUserContentAccessor and passing every other subpath to the inherited entity lookup; non-user
 * data gives null.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IUserContentAccessor;

public class UserDataTypeParser extends EntityDataTypeParser {
    @Override
    public Object getData(Object data, String subPath) {
        Object result = null;
        if (data instanceof IUserContentAccessor) {
            IUserContentAccessor accessor = (IUserContentAccessor)data;

            //Special user keys start with '$'
            if (subPath.charAt(0) == '$') {
                // Any other '$' key falls through to the inherited lookup.
                switch (subPath) {
                    case "$user-role":
                        return accessor.getUserRole();
                }
            }
            result = super.getData(data, subPath);
        }
        return result;
    }
}

/*
 * Reads event data from an IEventParamsContentAccessor; it resolves only subpaths that start with
 * '$' and gives null for all others.
 */
package com.zenravel.plugin.path.parser;

import com.zenravel.plugin.context.accessor.IEventParamsContentAccessor;

public class EventParamsDataTypeParser implements IDataTypeParser {

    @Override
    public Object getData(Object data, String subpath) {
        if (data instanceof IEventParamsContentAccessor) {
            IEventParamsContentAccessor eventParams = (IEventParamsContentAccessor) data;
            if (subpath.charAt(0)=='$') {
                //Remove the '$'
                subpath = subpath.substring(1);

                // After the '$' is removed, three reserved names return the current body, previous
                // body and current element. Any other name is read as a named parameter, so
                // "$city" reads param "city".
                if (subpath.equals("current_body")) {
                    return eventParams.getCurrentBody();
                } else  if (subpath.equals("previous_body")) {
                    return eventParams.getPreviousBody();
                } else if (subpath.equals("current_element")) {
                    return eventParams.getCurrentElement();
                } else {
                    return eventParams.getParam(subpath);
                }
            }
        }
        return null;
    }
}

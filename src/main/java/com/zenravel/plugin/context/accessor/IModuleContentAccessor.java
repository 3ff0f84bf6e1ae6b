package com.zenravel.plugin.context.accessor;

import java.util.List;

/**
 * One module: its elements by uid, tags and uid.
 */
public interface IModuleContentAccessor extends IAbstractContentAccessor {
    IElementContentAccessor getElement(String uid);
    List<String> getTags();
    String getUid();
}

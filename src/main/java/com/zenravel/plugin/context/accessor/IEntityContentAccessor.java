/*
 * Read view of one entity: fields by numeric id or by alias, plus dates, state and user data
 * mostly as strings.
 */
package com.zenravel.plugin.context.accessor;

/**
 * One entity (mobyt): fields by id or alias and its standard properties.
 */
public interface IEntityContentAccessor<T> extends IAbstractContentAccessor {
    /**
     * Narrows the Object that IAbstractContentAccessor declares to T.
     */
    T getData();
    Object getFieldById(int fid);
    Object getIndex();
    Object getFieldByAlias(String alias);
    String getUid();
    String getPublishDate();
    String getUnPublishDate();
    String getCreatedDate();
    String getUpdatedDate();
    String getTitle();
    String getState();
    String getScore();
    String getDistance();
    String getLanguage();
    String getUserUid();
    String getUserLogin();
    String getUserEmail();
    /**
     * The only user property typed as Integer, so it can be null.
     */
    Integer getUserRole();
}

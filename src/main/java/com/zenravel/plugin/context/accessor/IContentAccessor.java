/*
 * Declares the root accessor used while parsing content. It takes the script context container,
 * locale data, the selected mobyt id and event parameters. It hands out sub-accessors for
 * application, context, entities, view, user, event parameters and static content, and a relative
 * accessor can be set and read back.
 */
package com.zenravel.plugin.context.accessor;

import com.zenravel.plugin.context.IContextContainer;

import java.util.Map;

import org.json.JSONObject;

public interface IContentAccessor extends IAbstractContentAccessor {

    public void setScriptContextContainer(IContextContainer scriptContextContainer);

    public void setLocales(JSONObject locales);

    public String getSelectedMobytId();

    public void setSelectedMobytId(String selectedMobytId);

    public void prepareParsing();

    public void setParamEvents(Map<String, Object> eventParams);

    public IAbstractContentAccessor getRelativeAccessor();

    public void setRelativeAccessor(IAbstractContentAccessor contentAccessor) ;

    public IApplicationContentAccessor getApplicationContentAccessor();

    public IContextContentAccessor getContextContentAccessor();

    public IEntitiesContentAccessor getEntitiesContentAccessor();

    public IModulesContentAccessor getViewContentAccessor();

    public IUserContentAccessor getUserContentAccessor();

    public IEventParamsContentAccessor getEventParamsContentAccessor();

    public IStaticContentAccessor getStaticContentAccessor();

}

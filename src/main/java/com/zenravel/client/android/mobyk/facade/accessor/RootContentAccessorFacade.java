/*
 * Serves as the root of the content accessors, building a new sub-accessor on each getter call.
 * Each sub-accessor is built from the activity (held weakly) plus state stored earlier through the
 * setters: locales, event parameters, the selected entity id and the script context container. The
 * setters must run before the matching getter for their values to reach the new accessor, because
 * accessors already handed out keep what they were built with. getContext() returns null once the
 * activity has been collected.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.accessor.IAbstractContentAccessor;
import com.zenravel.plugin.context.accessor.IApplicationContentAccessor;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.accessor.IEntitiesContentAccessor;
import com.zenravel.plugin.context.accessor.IEventParamsContentAccessor;
import com.zenravel.plugin.context.accessor.IModulesContentAccessor;
import com.zenravel.plugin.context.accessor.IStaticContentAccessor;
import com.zenravel.plugin.context.accessor.IUserContentAccessor;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class RootContentAccessorFacade implements IContentAccessor {

    /**
     * The activity is held through a WeakReference, so this accessor does not keep it alive.
     */
    private WeakReference<MobyKActivity> mRefContext;
    /**
     * The relative accessor is only stored and returned here, never read internally.
     */
    private IAbstractContentAccessor mRelativeAccessor = null;
    private IContextContainer mScriptContextContainer;
    private JSONObject mLocales;
    private Map<String, Object> mParamEvents;
    private String mSelectedMobytId;

    public RootContentAccessorFacade(MobyKActivity context) {
        mRefContext = new WeakReference<>(context);
    }

    public MobyKActivity getContext() {
        MobyKActivity context = null;
        if (mRefContext.get() != null) {
            context = mRefContext.get();
        }
        return context;
    }

    @Override
    public void setLocales(JSONObject locales) {
        this.mLocales = locales;
    }

    public Map<String, Object> getParamEvents() {
        return mParamEvents;
    }

    @Override
    public void setParamEvents(Map<String, Object> mParamEvents) {
        this.mParamEvents = mParamEvents;
    }

    @Override
    public IContextContentAccessor getContextContentAccessor() {
        // The container is null here if setScriptContextContainer has not been called.
        return new ContextAccessorFacade(getContext(), mScriptContextContainer);
    }

    @Override
    public IEntitiesContentAccessor getEntitiesContentAccessor() {
        EntitiesContentAccessorFacade entitiesContentAccessorFacade = new EntitiesContentAccessorFacade();
        // With no live activity, the returned accessor has neither entities nor a selection.
        if (getContext() != null) {
            entitiesContentAccessorFacade.setMobyts(getContext().getMobyts());
            // Selection is resolved in priority order. An explicitly set id wins first, then a
            // "selected_entity" event parameter, then the body module's own selection. If none of
            // these applies, no selection is set.
            if (mSelectedMobytId != null) {
                entitiesContentAccessorFacade.setSelectedMobyt(mSelectedMobytId);
            } else if (getParamEvents() != null && getParamEvents().containsKey("selected_entity")) {
                // The parameter value is cast to String, so a non-string value throws
                // ClassCastException.
                String selectedEntity = (String)getParamEvents().get("selected_entity");
                entitiesContentAccessorFacade.setSelectedMobyt(selectedEntity);
            } else {
                if(getContext().getBodyModule() != null) {
                    entitiesContentAccessorFacade.setSelectedMobyt(getContext().getBodyModule().getSelectedMobytId());
                }
            }
        }

        return entitiesContentAccessorFacade;
    }

    @Override
    public IUserContentAccessor getUserContentAccessor() {
        return new UserContentAccessorFacade(getContext(), getContext().getAuthenticateService().getProfile());
    }

    @Override
    public IApplicationContentAccessor getApplicationContentAccessor() {
        return new ApplicationContentAccessorFacade(getContext());
    }

    @Override
    public IStaticContentAccessor getStaticContentAccessor() {
        StaticContentAccessorFacade accessorFacade = new StaticContentAccessorFacade(getContext());
        accessorFacade.setLocales(mLocales);
        return accessorFacade;
    }

    @Override
    public IEventParamsContentAccessor getEventParamsContentAccessor() {
        EventParamsContentAccessorFacade eventAccessor = new EventParamsContentAccessorFacade();
        // The current event parameter map is handed over as-is and may be null.
        eventAccessor.setParams(mParamEvents);
        return eventAccessor;
    }

    @Override
    public void prepareParsing() {
    }
    @Override
    public Object getData() {
        return null;
    }

    @Override
    public IModulesContentAccessor getViewContentAccessor() {
        ModulesAccessorFacade mds = new ModulesAccessorFacade(getContext());
        // A "selectedCell" event parameter is cast to RelativeLayout and becomes the selected
        // container.
        if(getParamEvents() != null && getParamEvents().containsKey("selectedCell")){
            mds.setSelectedContainer((RelativeLayout)getParamEvents().get("selectedCell"));
        }
        return mds;
    }

	@Override
	public IAbstractContentAccessor getRelativeAccessor() {
		return mRelativeAccessor;
	}

	@Override
	public void setRelativeAccessor(IAbstractContentAccessor relativeAccessor) {
		this.mRelativeAccessor = relativeAccessor;
	}

    public IContextContainer getScriptContextContainer() {
        return mScriptContextContainer;
    }

    @Override
    public void setScriptContextContainer(IContextContainer scriptContextContainer) {
        this.mScriptContextContainer = scriptContextContainer;
    }

    @Override
    public String getSelectedMobytId() {
        return mSelectedMobytId;
    }

    @Override
    public void setSelectedMobytId(String selectedMobytId) {
        this.mSelectedMobytId = selectedMobytId;
    }

}

/*
 * Holds one history entry for a displayed body module. It keeps the module id and request that
 * identify the entry, plus the cached view, module state, list data, cell and view contexts, and
 * navigation animation needed to show it again. Equality and hashing use only the request and the
 * module id, so entries for the same module and request compare equal even when their cached data
 * differ. The body view is the heavy part: clearCache and notifyAddToHistories drop it but keep
 * the bodyVo snapshot, so an entry can outlive its view.
 */
package com.zenravel.client.android.mobyk.object.history;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.object.AnimationVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.plugin.context.IContextContainer;

import java.util.Map;

public class History implements IHistory {

    private String modId;
    private RequestParamsVo request;
    private BodyModuleView bodyView;
    private BodyModuleVo bodyVo;
    private MobytListVo mobyts;
    private Map<String, IContextContainer> cellContext;
    private AnimationVo navigationAnimation;
    private IContextContainer viewContext;

    public String getModId() {
        return modId;
    }

    public void setModId(String modId) {
        this.modId = modId;
    }

    public RequestParamsVo getRequest() {
        return request;
    }

    public void setRequest(RequestParamsVo request) {
        this.request = request;
    }

    public void setMobyts(MobytListVo mobyts) {
        this.mobyts = mobyts;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((request == null) ? 0 : request.hashCode());
        result = prime * result + ((modId != null) ? modId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        History other = (History) obj;
        if (request == null) {
            if (other.request != null)
                return false;
        } else if (!request.equals(other.request))
            return false;
        if (modId == null) {
            if (other.modId != null)
                return false;
        } else if (!modId.equals(other.modId))
            return false;
        return true;
    }

    /**
     * Takes the id from the view's module and copies its module state, but unlike setBody does not
     * keep the view, so getBody keeps returning whatever was set before.
     */
    public void historyPushActualBodyModule(BodyModuleView bodyView) {
        this.modId = bodyView.getModule().getUid();
        this.bodyVo = bodyView.getBodyModule();
    }

    /**
     * Stores the view and snapshots its module state; the snapshot is still readable after
     * clearBody.
     */
    public void setBody(BodyModuleView bodyView) {
        this.bodyView = bodyView;
        this.bodyVo = bodyView.getBodyModule();
    }

    public BodyModuleView getBody() {
        return bodyView;
    }

    public MobytListVo getMobyts() {
        return mobyts;
    }

    public Map<String, IContextContainer> getCellContext() {
        return cellContext;
    }

    public void setCellContext(Map<String, IContextContainer> cellContext) {
        this.cellContext = cellContext;
    }

    public void setNavigationAnimation(AnimationVo backAnimation) {
        this.navigationAnimation = backAnimation;
    }

    public AnimationVo getNavigationAnimation() {
        return navigationAnimation;
    }

    public IContextContainer getViewContext() {
        return viewContext;
    }

    public void setViewContext(IContextContainer viewContext) {
        this.viewContext = viewContext;
    }

    /**
     * Body module state taken from the body view when it was pushed or set.
     *
     * @return the stored body module state
     */
    public BodyModuleVo getBodyVo() {
        return bodyVo;
    }

    /**
     * Drops only the view reference; bodyVo is left in place.
     */
    public void clearBody() {
        bodyView = null;
    }

    @Override
    public HistoryType getHistoryType() {
        return HistoryType.VIEW;
    }

    @Override
    public void clearCache() {
        if (getBody() != null) {
            getBody().clearModule();
            clearBody();
        }

        if (getMobyts() != null) {
            setMobyts(null);
        }
    }

    @Override
    public void notifyAddToHistories() {
        if (getBody() != null && (getBody().getModule().getType() == ModuleType.MAP || getBody().getModule().getType() == ModuleType.GALLERY)) {
            getBody().clearModule();
            clearBody();
        }
    }
}

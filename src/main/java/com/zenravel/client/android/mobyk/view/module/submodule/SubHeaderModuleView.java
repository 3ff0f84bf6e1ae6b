/*
 * Sub-header view that fills itself from the first received mobyt and refreshes its context-bound
 * content when a context variable changes; the view is its own element and background container.
 */
package com.zenravel.client.android.mobyk.view.module.submodule;

import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleVo;
import com.zenravel.client.android.mobyk.view.module.ModuleView;

public class SubHeaderModuleView extends ModuleView {


    public SubHeaderModuleView(IMobyActivity mobyContext, SubHeaderModuleVo module) {
        super(mobyContext, module);
    }

    /**
     * Mettre à jour la vue avec le premier mobyt de la liste
     *
     * @param mobyts liste des mobyts reçus
     */
    @Override
    public void updateViewWithMobyts(MobytListVo mobyts) {

        // A null or empty list leaves the current display untouched; any mobyts after the first
        // are ignored.
        if (mobyts != null && mobyts.size() > 0) {
            MobytVo mobyt = mobyts.getMobytList().get(0);
            // Text content is set from the mobyt before its medias are loaded into the same
            // container.
            this.updateContentOfView(this.getElementContainer(), mobyt, ContentSource.DYNAMIC);
            this.updateMedias(mobyt, this.getElementContainer());
        }
    }

    @Override
    public void refreshDisplay() {

    }

    @Override
    public void receiveContextUpdatedNotification(String variableKey) {
        // The variable key is not used; all context-dependent content is refreshed.
        if (getElementContainer() != null) {
            this.updateContextContentOfView(getElementContainer());
        }
    }

    public SubHeaderModuleVo getSubheaderModuleVo() {
        return (SubHeaderModuleVo) this.module;
    }

    @Override
    public RelativeLayout getElementContainer() {
        // The view itself is the RelativeLayout that holds the elements.
        return this;
    }

    @Override
    public RelativeLayout getBackgroundContainer() {
        return this;
    }
}

/*
 * Placeholder sub-module view that draws nothing from mobyts and borrows its body module from the
 * parent BodyModuleView it is attached to.
 */
package com.zenravel.client.android.mobyk.view.module.submodule;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.view.module.BlankPageModuleView;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;

import java.lang.ref.WeakReference;

public class EmptyModuleView extends BlankPageModuleView {

    private static final String TAG = "EmptyModuleView";

    /**
     * Weak, so this view does not keep its parent alive; stays null until setParentBodyModule is
     * called.
     */
    private WeakReference<BodyModuleView> parentRef;

    public EmptyModuleView(IMobyActivity mobyContext, EmptyModuleVo module) {
        super(mobyContext, module);
    }

    public void setParentBodyModule(BodyModuleView parentBodyModule) {
        this.parentRef = new WeakReference<BodyModuleView>(parentBodyModule);
    }

    @Override
    public BodyModuleVo getBodyModule() {
        // Throws NullPointerException if no parent was set or if the parent has been collected.
        return parentRef.get().getBodyModule();
    }

    @Override
    public void updateViewWithMobyts(MobytListVo mobyts) {
        //nothing to do
    }
}

/*
 * Keeps one CollectFormManager per body context id, so multi-step forms in different bodies build
 * their entities separately. A manager is created through ComponentFactory the first time an id is
 * seen and is reused for every later step with that id.
 */
package com.zenravel.client.android.mobyk.services.collect;

import android.util.SparseArray;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.proxy.BaseProxy;

public class CollectProxy extends BaseProxy {
    public static final String TAG = "CollectProxy";

    public static final String NAME = "CollectProxy";

    /**
     * Keyed by bodyContextId; each id maps to the manager whose entity holds that body's form.
     */
    SparseArray<CollectFormManager> formManager = new SparseArray<CollectFormManager>();

    public CollectProxy(String proxyName) {
        super(proxyName);
    }


    public void collect(MobyKActivity activity, int bodyContextId, CollectActionVo action, String userUid, CollectFormManager.CollectListener listener){
        CollectFormManager actualFormManager = formManager.get(bodyContextId);
        if(actualFormManager == null){
            actualFormManager = ComponentFactory.getInstance().getCollectFormManager(activity);
            formManager.put(bodyContextId, actualFormManager);
        }
        // The user session description comes from the activity's authentication service on every
        // call.
        actualFormManager.collect(action, userUid, activity.getAuthenticateService().getUserSession().getUserSessionDescription() ,listener );
    }

    public MobytVo getCurrentForm(int bodyContextId){
        // Returns null when the id has no manager or that manager has no form in progress.
        return (formManager != null && formManager.get(bodyContextId) != null ? formManager.get(bodyContextId).getFormMobyt() : null);
    }

}

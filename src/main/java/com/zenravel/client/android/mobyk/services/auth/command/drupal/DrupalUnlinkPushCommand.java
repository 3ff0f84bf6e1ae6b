/*
 * Removes the device's push token from the logged-in Drupal user's session. The parent push
 * command starts the request through executeRequest and stops it through clearHttpManager. Both
 * drop any task still held in unlinkManager, so at most one unlink request is in flight. Unlike
 * linking, no language code is sent.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractPushCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUnlinkPushRequestTask;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;

public class DrupalUnlinkPushCommand extends AbstractPushCommand{
    /**
     * Tells this command apart from the link command when it reports to its listener.
     */
    public static final String NAME = "mur.command.push.unlink.profile";

    DrupalUnlinkPushRequestTask unlinkManager;

    protected DrupalConfigVo config;

    public DrupalUnlinkPushCommand(MobyKActivity root, DrupalConfigVo config){
        super(root);
        this.config = config;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected void executeRequest(){
        // Throws a ClassCastException if the authenticate service holds a different session
        // manager type.
        DrupalUserSessionManager userSession = (DrupalUserSessionManager)root.getAuthenticateService().getUserSession();

        //first of all cancel service if there is already a request
        if(unlinkManager!=null){unlinkManager.cancel(true);unlinkManager.delegate=null;unlinkManager = null;}
        // unregistering for push token
        unlinkManager = new DrupalUnlinkPushRequestTask();
        unlinkManager.delegate = this;
        unlinkManager.unregisterToken(userSession.getSession(), PreferenceUtils.getPushToken(root),config);
    }

    @Override
    protected void clearHttpManager() {
        //cancel if request is already under processing
        if(unlinkManager!=null){unlinkManager.cancel(true);unlinkManager.delegate=null;unlinkManager = null;}
    }
}

/*
 * Links the device's push token and current language code to the logged-in Drupal user's session.
 * The parent push command starts the request through executeRequest and stops it through
 * clearHttpManager. Both drop any task still held in linkManager, so at most one link request is
 * in flight. The user session is cast to the Drupal session manager, so the authenticate service
 * must hold that type.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractPushCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalLinkPushRequestTask;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.client.android.mobyk.utils.TranslateUtils;

public class DrupalLinkPushCommand extends AbstractPushCommand{
    /**
     * Tells this command apart from the unlink command when it reports to its listener.
     */
    public static final String NAME = "mur.command.push.link.profile";

    DrupalLinkPushRequestTask linkManager;

    protected DrupalConfigVo config;

    public DrupalLinkPushCommand(MobyKActivity root, DrupalConfigVo config){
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
        if(linkManager!=null){linkManager.cancel(true);linkManager.delegate=null;linkManager = null;}
        linkManager = new DrupalLinkPushRequestTask();
        linkManager.delegate = this;
        linkManager.registerToken(userSession.getSession(), PreferenceUtils.getPushToken(root), TranslateUtils.getCodeLanguage(),config);
    }

    @Override
    protected void clearHttpManager() {
        //cancel if request is already under processing
        if(linkManager!=null){linkManager.cancel(true);linkManager.delegate=null;linkManager = null;}
    }
}

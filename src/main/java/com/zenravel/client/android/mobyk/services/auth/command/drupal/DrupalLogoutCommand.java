/*
 * Ends the logged-in user's Drupal session on the server. prepareLogout captures the session from
 * the Drupal session manager, and executeLogout sends the logout request for it. With no captured
 * session, executeLogout fails with 750 and completes at once. executionComplete drops the session
 * and detaches and cancels any task before the parent completion.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractLogoutCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalLogoutRequestTask;
import com.zenravel.plugin.drupal.vo.DrupalSession;

public class DrupalLogoutCommand extends AbstractLogoutCommand{


    DrupalLogoutRequestTask manager;
    /**
     * Filled by prepareLogout, which must run before executeLogout or the command fails with 750.
     */
    private DrupalSession session;
    protected DrupalConfigVo config;

    public DrupalLogoutCommand(DrupalConfigVo config){
        this.config = config;
    }

    @Override
    protected void prepareLogout() {
        DrupalUserSessionManager userSession = (DrupalUserSessionManager) root.getAuthenticateService().getUserSession();
        session = userSession.getSession();
    }

    @Override
    protected void executeLogout(){
        //logout drupal
        if(session!=null){
            if(manager!=null){manager.delegate=null;manager.cancel(true);manager = null;}

            manager = new DrupalLogoutRequestTask();
            manager.delegate = this;

            manager.logout(session, config);
        }
        else{
            dealError(750);
            executionComplete();
        }
    }

    @Override
    public void executionComplete() {
        session = null;
        if(manager!=null){manager.delegate=null;manager.cancel(true);manager = null;}
        super.executionComplete();
    }

}

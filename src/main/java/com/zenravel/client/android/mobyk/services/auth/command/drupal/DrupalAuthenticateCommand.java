/*
 * Logs a user into Drupal with a login and password through a request task, then forces a full
 * session reload when the command finishes. Only one login task is kept: a new login detaches and
 * cancels the previous one, so its reply can no longer reach this command.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractAuthenticateCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalAuthenticateRequestTask;

public class DrupalAuthenticateCommand extends AbstractAuthenticateCommand{

    protected DrupalConfigVo config;
    DrupalAuthenticateRequestTask manager;

    public DrupalAuthenticateCommand(DrupalConfigVo config){
        this.config = config;
    }

    @Override
    public void executeAuthenticateCommand(String login, String password) {
        //login drupal
        if(manager!=null){manager.delegate=null;manager.cancel(true);manager = null;}
        manager = new DrupalAuthenticateRequestTask(root);
        manager.delegate = this;
        manager.login(login,password,config);
    }

    @Override
    public void executionComplete() {
        //force full reload
        root.getAuthenticateService().refreshSession(true, null);

        // The reload and clearing run before the parent completion; the task is detached and
        // cancelled last.
        clearDeepLinkingVariables();

        super.executionComplete();

        if(manager!=null){manager.delegate=null;manager.cancel(true);manager = null;}
    }
}

/*
 * Creates a Drupal user account from a login, email and password through a request task. A new
 * creation cancels and detaches the previous task. Completion does the same after the parent
 * completion has run, so a stale reply never reaches this command.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractCreateUserCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalCreateUserRequestTask;

public class DrupalRegisterCommand extends  AbstractCreateUserCommand{

    DrupalCreateUserRequestTask manager;
    protected DrupalConfigVo config;

    public DrupalRegisterCommand(DrupalConfigVo config){
        this.config = config;
    }

    @Override
    protected void createUser(MurUserVo user, String pass) {
        //cancel if current request is already running
        if(manager!=null){manager.cancel(true);manager.delegate=null;manager = null;}
        manager = new DrupalCreateUserRequestTask(root);
        manager.delegate = this;
        // Only login and email are taken from the user object.
        manager.createUser(user.getLogin(), user.getEmail(), pass, config);
    }

    @Override
    public void executionComplete() {
        super.executionComplete();
        if(manager!=null){manager.cancel(true);manager.delegate=null;manager = null;}
    }
}

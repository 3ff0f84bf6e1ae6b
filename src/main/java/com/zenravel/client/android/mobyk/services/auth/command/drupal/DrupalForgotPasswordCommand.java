/*
 * Sends a Drupal password-reset request for an email address. A repeated call cancels and detaches
 * the earlier task before starting a new one, so only the latest request reports back to this
 * command.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractForgotPasswordCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalForgotPasswordRequestTask;

public class DrupalForgotPasswordCommand extends AbstractForgotPasswordCommand {

    protected DrupalConfigVo config;
    DrupalForgotPasswordRequestTask manager;

    public DrupalForgotPasswordCommand(DrupalConfigVo config){
        this.config = config;
    }

    @Override
    protected void forgotPassword(String email) {
        //cancel if service is already called
        if(manager!=null){manager.cancel(true);manager.delegate=null;manager = null;}
        manager = new DrupalForgotPasswordRequestTask();
        manager.delegate = this;
        manager.forgotPassword(email, config);
    }
}

/*
 * Sends a profile update for the logged-in user to a Drupal backend and then refreshes the
 * authenticated session. updateProfile keeps at most one request task alive, replacing any earlier
 * one, and executionComplete refreshes the session, releases that task and then hands control to
 * the base command.
 */
package com.zenravel.client.android.mobyk.services.auth.command.drupal;

import com.zenravel.client.android.mobyk.object.action.auth.MurUpdateProfileActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.auth.command.abstr.AbstractUpdateUserCommand;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalUpdateProfileRequestTask;

import java.util.List;

public class DrupalUpdateUserCommand extends AbstractUpdateUserCommand{

    protected DrupalConfigVo config;
    /**
     * The request in flight, or null when none is running; it is replaced or released before any
     * new request starts.
     */
    DrupalUpdateProfileRequestTask manager;

    public DrupalUpdateUserCommand(DrupalConfigVo config){
        this.config = config;
    }

    @Override
    protected void updateProfile(MurUserVo userUpdate) {
        // The cast assumes the authentication service holds a DrupalUserSessionManager; any other
        // session manager type throws ClassCastException here.
        DrupalUserSessionManager userSession = (DrupalUserSessionManager) root.getAuthenticateService().getUserSession();

        // Detach and cancel an earlier request first, so the old task no longer points back to
        // this command.
        if(manager != null){
            manager.delegate = null;
            manager.cancel(true);
            manager = null;
        }
        // The fields sent come from the current action's mappings, so the action must be a
        // MurUpdateProfileActionVo or the cast fails.
        List<CollectMappingItemVo> items = ((MurUpdateProfileActionVo)this.action).getMappings();

        manager = new DrupalUpdateProfileRequestTask();
        manager.delegate = this;
        manager.updateUser(userSession.getSession(), items, config );
    }


    @Override
    public void executionComplete() {
        // The session is refreshed before the task is released and the base class is told the
        // command is complete.
        root.getAuthenticateService().refreshSession(true, null);
        if(manager != null){
            manager.delegate = null;
            manager.cancel(true);
            manager = null;
        }
        super.executionComplete();
    }
}

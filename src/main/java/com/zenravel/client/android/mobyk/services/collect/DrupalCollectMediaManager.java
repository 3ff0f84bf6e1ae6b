/*
 * Sends images picked from a "DRUPAL" source through a Drupal upload task, and any other image
 * through the parent's upload path. The Drupal config and session are supplied through
 * updateConfig and must be set before a Drupal upload, or null values are passed to the task.
 */
package com.zenravel.client.android.mobyk.services.collect;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ImagePickerActionVo;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.auth.DrupalAuthenticateActionService;
import com.zenravel.client.android.mobyk.services.auth.DrupalUserSessionManager;
import com.zenravel.client.android.mobyk.services.requestManager.auth.drupal.DrupalCollectMediaRequestTask;
import com.zenravel.plugin.drupal.vo.DrupalSession;

public class DrupalCollectMediaManager extends CollectMediaManager {
    /**
     * Holds only Drupal uploads; the parent keeps its own task for the other sources.
     */
    DrupalCollectMediaRequestTask mediaManager;
    private DrupalConfigVo config;
    private DrupalSession session;

    public DrupalCollectMediaManager(Context c){
        super(c);
    }

    public void updateConfig(DrupalConfigVo config, DrupalSession sess){
        this.config = config;
        session = sess;
    }



    @Override
    public void executeRequest(Bitmap media, ImagePickerActionVo mediaPickerAction ){

        // A null action goes to the parent. A non-null action must have a non-null source, because
        // equals is called on it.
        if(mediaPickerAction != null && mediaPickerAction.getSource().equals("DRUPAL")){
            // Detach and cancel the earlier Drupal upload so only the newest reports back.
            if(mediaManager != null){
                mediaManager.delegate = null;
                mediaManager.cancel(true);
                mediaManager = null;
            }
            mediaManager = new DrupalCollectMediaRequestTask(getContext(), config, session);
            mediaManager.delegate = this;

            // The action's preview value is passed along with the bitmap and the current
            // application id.
            mediaManager.collectMedia(MobyKActivity.currentApplicationId, media, mediaPickerAction.getPreview());
        }else{
            super.executeRequest(media, mediaPickerAction);
        }

    }


    /**
     * Takes the config and session from the authentication service; the cast assumes its session
     * manager is a DrupalUserSessionManager.
     */
    public void updateConfig(DrupalAuthenticateActionService autService){
        updateConfig(autService.getConfig(), ((DrupalUserSessionManager)autService.getUserSession()).getSession());
    }
}

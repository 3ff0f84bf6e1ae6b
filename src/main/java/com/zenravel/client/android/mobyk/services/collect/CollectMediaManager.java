/*
 * Uploads a picked image through a CollectMediaRequestTask, keeping at most one upload and
 * cancelling an earlier one when a new one starts. Only the bitmap and the static current
 * application id are sent, and results come back to this manager as the task's delegate.
 */
package com.zenravel.client.android.mobyk.services.collect;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.ImagePickerActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractCollectMediaManager;
import com.zenravel.client.android.mobyk.services.requestManager.CollectMediaRequestTask;

public class CollectMediaManager extends AbstractCollectMediaManager {
    /**
     * Upload in flight, or null when none has started.
     */
    private CollectMediaRequestTask mediaManager;


    public CollectMediaManager(Context c){
        super(c);

    }

    @Override
    public void executeRequest(Bitmap media, ImagePickerActionVo mediaPickerAction ){

        // Detach and cancel the earlier upload so only the newest one reports back.
        if(mediaManager != null){
            mediaManager.delegate = null;
            mediaManager.cancel(true);
            mediaManager = null;
        }
        mediaManager = new CollectMediaRequestTask(getContext());
        mediaManager.delegate = this;

        mediaManager.collectMedia(MobyKActivity.currentApplicationId, media);

    }
}

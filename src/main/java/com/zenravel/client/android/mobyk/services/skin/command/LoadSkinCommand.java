/*
 * Resolves a skin id, passed as the command data, to a skin file location and reports it through
 * setData followed by finished, with null data marking failure. In local package mode the path
 * comes straight from MediaUtils. Otherwise a cached copy is used if one exists; if not, the skin
 * is downloaded with LoadSkinRequestTask and its base64 payload is written to the cache. The
 * download is asynchronous, and both cancel and finished detach and stop any pending request.
 */
package com.zenravel.client.android.mobyk.services.skin.command;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.LoadSkinRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.plugin.proxy.SimpleCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadSkinCommand extends SimpleCommand {
    private static final String TAG = "LoadSkinCommand";

    /**
     * Set only while a download is pending; clearManager detaches and cancels it.
     */
    protected LoadSkinRequestTask manager;
    protected Integer skinId;

    @Override
    public void execute(final IMobyContext context, Object data) {
        super.execute(context, data);
        // The data must be an Integer or null; any other type throws a ClassCastException here.
        skinId = (Integer)data;
        // Check param
        if(skinId != null){
            // Check Path
            // Check if is a downloaded app
            if(MobyKActivity.useLocalPackage){
                String absolutePath = MediaUtils.getSkinPath(context, skinId);
                if(absolutePath != null){
                    success(absolutePath);
                } else {
                    failed(SkinManagerProxy.ERROR_SKIN_NOT_FOUND);
                }
            } else {
                String key = MediaUtils.getSkinKey(skinId);
                // On a cache hit the command succeeds with the cache key rather than an absolute
                // path, unlike the local and download branches.
                if(MediaUtils.fileExistInCache(context.getContext(), key)){
                    // Not need to download
                    success(key);
                } else {
                    // Load resources
                    manager = new LoadSkinRequestTask(context.getContext());
                    // Either outcome ends the command: results go to receiveSkinResult, and errors
                    // go to failed with the status code.
                    manager.delegate = new RequestTaskDelegate() {
                        @Override
                        public void receiveResult(String method, Object object) {
                            // Receive model
                            receiveSkinResult(context.getContext(), (JSONObject) object);
                        }
                        @Override
                        public void receiveError(String method, RequestTask.RequestTaskErrorType errorType, int codeStatus) {
                            // FAILED
                            failed(codeStatus);
                        }
                    };
                    manager.loadSkin(MobyKActivity.currentApplicationId, skinId, ApplicationUtils.getScreenFormatId(context.getContext()));
                }
            }
        } else {
            // PARAM NULL
            failed(SkinManagerProxy.ERROR_SKIN_ID_NULL);
        }
    }

    /*
     * CALLBACK
     */
    /**
     * Receive result from request
     * @param object Payload object of JSON
     */
    private void receiveSkinResult(Context context, JSONObject object){
        String path = null;
        if(object != null) {
            try {
                // The payload counts only if its @attributes uid equals the requested skinId,
                // which is unboxed for the comparison. A different uid, a missing key or a JSON
                // error all leave path null and end in failure.
                JSONObject attributesO = object.getJSONObject("@attributes");
                int k = attributesO.getInt("uid");

                if (k == skinId) {
                    // Get Skin File and write Skin
                    String data64 = object.getString("data64");
                    // Write zip in cache
                    path = MediaUtils.writeSkin(context, skinId, data64);
                }
            } catch (JSONException pE) {
                Log.e(TAG, "[receiveSkinResult] bad parsing", pE);
            }
        }
        // End
        if(path != null){
            success(path);
        } else {
            failed(SkinManagerProxy.ERROR_SKIN_NOT_FOUND);
        }
    }

    private void failed(int error){
        // Null data is what marks a failed load.
        setData(null);
        finished();
    }
    private void success(String absolutePath){
        setData(absolutePath);
        finished();
    }

    @Override
    public boolean isSingleInstance(){
        return false;
    }

    /*
    * CANCEL
    */
   protected void clearManager(){
       // Nulling the delegate detaches this command before the request is cancelled. Resetting the
       // field then makes a second call do nothing.
       if(manager != null){
           manager.delegate = null;
           manager.cancel(true);
           manager = null;
       }
   }
    @Override
    public void cancel(){
        clearManager();
        super.cancel();
    }
    @Override
    public void finished(){
        // Both success and failure pass through here, so a finished command holds no pending
        // request.
        clearManager();
        super.finished();
    }
}

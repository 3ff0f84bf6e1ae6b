/*
 * Keeps a queue of tracked actions as a JSON object holding one array, and writes it to a file
 * after every change. getActionsTrackingManager builds or reloads the queue, and pushAction
 * appends to it. The sending side calls trackerIsWaitingToSend, then getObjet to take a batch,
 * then trackerReceiveSucess to drop that batch. nbActionToSend, set by getObjet, records the batch
 * size and ties the last two calls together, so they must run in that order on the same instance.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.content.Context;

import com.zenravel.client.android.mobyk.object.tracking.TrackingActionVo;
import com.zenravel.client.android.mobyk.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionTrackingManager implements  ObjectTrackingInterface{
    private static final String ACTION_FILE_NAME = "action_gnikcart";
    /**
     * With both limits at 10, a batch is taken only once ten actions are queued, and it holds at
     * most ten. For 13 queued actions, getObjet returns the first 10 and 3 stay behind.
     */
    private static final int MAX_SEND_ACTION = 10;
    private static final int MIN_SEND_ACTION = 10;

    public static String waitingActionsField ="waitingActions";
    public static String actionItemField="action";
    private Context context;
    JSONObject trackingAction;
    //nombre d'action qui seront envoyé (permet, en cas de non sucess a l'envoi de garder les actions en stocks)
    int nbActionToSend =0;

    public ActionTrackingManager(Context context) {
        this.context =context;
        trackingAction = new JSONObject();
        try {
            this.trackingAction.put(waitingActionsField,new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the loaded object itself as the queue. It must already contain the waitingActions
     * array, otherwise every later lookup of it throws and is only logged.
     */
    public ActionTrackingManager(Context context,JSONObject jsonTrackingAction) {
        this.context = context;

        this.trackingAction=jsonTrackingAction;

    }

    private void saveActions(){
        FileUtils.saveJsonInFile(context, ACTION_FILE_NAME, trackingAction);
    }

    private static ActionTrackingManager loadActions(Context context){
        JSONObject jsonTrackingAction= FileUtils.loadJSONInFile(context,ACTION_FILE_NAME);
        if(jsonTrackingAction == null){
            return new ActionTrackingManager(context);
        }
        return new ActionTrackingManager(context,jsonTrackingAction);
    }

    public static ActionTrackingManager getActionsTrackingManager(Context context){
        ActionTrackingManager actionManager;
        if(!FileUtils.fileExistMainDir(context,ACTION_FILE_NAME)){
            actionManager = new ActionTrackingManager(context);
        }else{
            actionManager = loadActions(context);
        }
        // Saving right away means the file exists after the first call, so later calls take the
        // load branch.
        actionManager.saveActions();
        return  actionManager;
    }

    public void pushAction(TrackingActionVo action){
        try {
            this.trackingAction.getJSONArray(waitingActionsField).put(action.getObject());
            saveActions();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean trackerIsWaitingToSend(){
        boolean isWaitingActions =false;
        try {
            isWaitingActions = (this.trackingAction.getJSONArray(waitingActionsField).length()>=MIN_SEND_ACTION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isWaitingActions;
    }

    @Override
    public Object getObjet() {
        JSONArray arr = new JSONArray();
        try {
            // Below the threshold the returned array is empty and nbActionToSend keeps its
            // previous value.
            if(trackerIsWaitingToSend()){
                nbActionToSend = 0;
                for(int i = 0;i<trackingAction.getJSONArray(waitingActionsField).length() && i<MAX_SEND_ACTION;i++){
                    nbActionToSend++;
                    arr.put(trackingAction.getJSONArray(waitingActionsField).getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  arr;
    }

    @Override
    public Object getShortObject() {
        //non implemente
        return  null;
    }

    @Override
    public void trackerReceiveSucess(){
        if(this.trackerIsWaitingToSend()){
            try {
                JSONArray arr = new JSONArray();
                // Keeps only the entries after the sent batch, so actions pushed between getObjet
                // and this call survive. If nbActionToSend is 0 nothing is dropped; if it covers
                // the whole array, the queue is emptied.
                if(nbActionToSend < this.trackingAction.getJSONArray(waitingActionsField).length()){
                    for(int i =nbActionToSend;i<this.trackingAction.getJSONArray(waitingActionsField).length();i++)
                        arr.put(this.trackingAction.getJSONArray(waitingActionsField).getJSONObject(i));
                }
                this.trackingAction.put(waitingActionsField,arr);
                this.nbActionToSend =0;
                saveActions();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

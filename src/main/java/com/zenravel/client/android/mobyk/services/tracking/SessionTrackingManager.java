/*
 * Tracks usage sessions: one current session plus a list of finished sessions waiting to be sent,
 * both written together to one JSON file after each change. getSessionTracking creates a first
 * session or restores the saved state. takeSessionSnapshot updates the current session and, once
 * it reports itself terminated, queues it and opens the next numbered one. For sending, getObjet
 * hands out the oldest queued session and records its index, and trackerReceiveSucess removes that
 * entry. When nothing is queued, getObjet returns the current session and no removal happens.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.tracking.SessionTrackingVo;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTrackingManager implements ObjectTrackingInterface{
    private static final String TAG = SessionTrackingManager.class.getName();

    private static final String SESSION_FILE_NAME="session_gnikcart";
    private Context context;


    private static String  ACTUAL_SESSION_FIELD = "actualSession";
    private static String  SESSION_TO_SEND = "sessionToSend";

    private SessionTrackingVo actualSession;
    private List<SessionTrackingVo> sessionToSend =new ArrayList<SessionTrackingVo>();


    /**
     * -1 means no queued session has been handed out by getObjet; 0 means the head of
     * sessionToSend is awaiting confirmation.
     */
    int waitingSendIndex =-1;

    public SessionTrackingManager(Context context) {
        this.context = context;
    }

    /**
     * Expects both the actualSession object and the sessionToSend array. A missing key throws
     * JSONException, which loadSession catches.
     */
    public SessionTrackingManager(Context context,JSONObject jsonSession) throws JSONException {
        this(context);
        if(jsonSession!=null) {
            actualSession = new SessionTrackingVo(jsonSession.getJSONObject(ACTUAL_SESSION_FIELD));
            for(int i =0;i<jsonSession.getJSONArray(SESSION_TO_SEND).length();i++){
                sessionToSend.add(new SessionTrackingVo(jsonSession.getJSONArray(SESSION_TO_SEND).getJSONObject(i)));
            }
        }else{
            Log.e(TAG,"Session object is null");
        }
    }

    public String getActualSessionUid(){
        return actualSession.getSessionUid();
    }

    /**
     * number is the sequence number: 1 for a first session, or the previous number plus one after
     * a terminated session, while each uid is a fresh random UUID.
     */
    private void newSession(int number){
        actualSession = new SessionTrackingVo(context, UUID.randomUUID().toString(),number, ApplicationUtils.getAppVersionName(context));
    }


    private static SessionTrackingManager loadSession(Context context){
        SessionTrackingManager sessionManager=null;
        try {
            JSONObject fileObj =  FileUtils.loadJSONInFile(context,SESSION_FILE_NAME);
            if(fileObj!=null) {
                sessionManager = new SessionTrackingManager(context,fileObj);
            }else{
                Log.e(TAG,"Error content of file isn't JSON");
                sessionManager = new SessionTrackingManager(context);
                sessionManager.newSession(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // saved content is incomplete: start over with a fresh session
            sessionManager = new SessionTrackingManager(context);
            sessionManager.newSession(1);
        }
        return  sessionManager;
    }

    private void saveSession(){
        try {
            JSONObject saveSession= new JSONObject();
            saveSession.put(ACTUAL_SESSION_FIELD,actualSession.getCompleteJsonObject());

            JSONArray waitSendingSessionJsonArray = new JSONArray();
            for(SessionTrackingVo sess: sessionToSend){
                waitSendingSessionJsonArray.put(sess.getCompleteJsonObject());
            }

            saveSession.put(SESSION_TO_SEND,waitSendingSessionJsonArray);

            FileUtils.saveJsonInFile(context,SESSION_FILE_NAME,saveSession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static SessionTrackingManager getSessionTracking(Context context) {
        SessionTrackingManager sessionManager;
        if(!FileUtils.fileExistMainDir(context,SESSION_FILE_NAME)){
            sessionManager = new SessionTrackingManager(context);
            sessionManager.newSession(1);
        }else{
            sessionManager = loadSession(context);
        }
        // Writing back immediately stores any freshly created session, so the file exists for the
        // next call.
        sessionManager.saveSession();
        return sessionManager;
    }

    public void takeSessionSnapshot(){
        if(actualSession!=null){
            actualSession.takeSessionSnapshot();
            if(actualSession.isTerminated()){
                // Example: if session 3 is terminated, it joins the send queue and session 4
                // becomes current, then both are written to the file.
                sessionToSend.add(actualSession);
                int actualNumber = actualSession.getNumberSession();
                actualSession=null;
                newSession(actualNumber+1);
            }
            saveSession();
        }
    }

    @Override
    public boolean trackerIsWaitingToSend() {
        return this.sessionToSend.size()>0;
    }

    @Override
    public JSONObject getObjet() {
        SessionTrackingVo sess = actualSession;
        if(trackerIsWaitingToSend()){
            waitingSendIndex = 0;
            sess = sessionToSend.get(waitingSendIndex);
        }
        return sess.getCompleteJsonObject();
    }

    @Override
    public JSONObject getShortObject() {
        //nonImplemente
        return  null;
    }

    @Override
    public void trackerReceiveSucess() {
        // The range check covers a call made without a prior getObjet, or a queue that shrank in
        // the meantime. Either way the index is reset and the state saved.
        if(waitingSendIndex>=0 && waitingSendIndex<sessionToSend.size()){
            sessionToSend.remove(waitingSendIndex);
        }
        waitingSendIndex=-1;
        saveSession();
    }


    /**
     * Returns 0 when there is no current session; otherwise it returns the session's new count,
     * which is saved at once.
     */
    public int incrementActionNumber(){
        int num=0;
        if(actualSession!=null){
            num = actualSession.incrementActionNumber();
            saveSession();
        }
        return num;
    }
}

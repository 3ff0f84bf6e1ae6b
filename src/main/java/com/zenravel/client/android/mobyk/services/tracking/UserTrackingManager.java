/*
 * Builds and keeps a per-install user profile for tracking: a random user id plus device model,
 * OS, network operator, language, last known position and a list of app versions. The profile
 * lives in one JSON file together with a waitingToSend flag. getUserTracking creates it on first
 * use or when the file cannot be parsed; otherwise it reloads it and flags it for sending again
 * when the version list changes. The sending side reads the flag through trackerIsWaitingToSend,
 * takes a copy through getObjet or getShortObject, and clears the flag with trackerReceiveSucess.
 */
package com.zenravel.client.android.mobyk.services.tracking;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.utils.FileUtils;
import com.zenravel.client.android.mobyk.utils.TrackingUtils;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTrackingManager implements ObjectTrackingInterface {

    private static final String userIdField = "@uid";
    private static final String deviceField = "device";
    private static final String osField = "os";
    private static final String osVersionField = "osVersion";
    private static final String operatorField ="operator";
    private static final String langagueField = "language";
    private static final String countryPositionField = "countryPosition";
    private static final String versionsField = "versions";

    //champ temporaire pour stocker l'etat (l'utilisateur a envoyé ou non ses info de tracking)
    private static final String waitingToSendField="waitingToSend";

    public static String USER_FILE_NAME = "user_gnikcart";


    JSONObject userTracking;
    Context context;

    /**
     * Collects the profile at creation time only. Fields whose source is unavailable, such as the
     * operator without a TelephonyManager or the position without a known location, are left out
     * of the object. A JSON error stops filling the remaining fields but still leaves the object
     * in place.
     */
    private UserTrackingManager(Context context,String userId){
        this.context = context;
        userTracking = new JSONObject();
        try {
            userTracking.put(userIdField,userId);
            userTracking.put(deviceField, Build.MODEL);
            userTracking.put(osField,"Android");
            userTracking.put(osVersionField, Build.VERSION.RELEASE);

            TelephonyManager manager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
            if(manager!=null)
                userTracking.put(operatorField,manager.getNetworkOperatorName());

            String lang = Locale.getDefault().getLanguage();
            userTracking.put(langagueField,lang);

            GeoPositionManager geo = new GeoPositionManager();
            // The location is read once and updates are stopped straight away; only latitude and
            // longitude are kept.
            Location actualPosition = GeoPositionManager.getActualLocation();
            geo.stopUpdateLocalisation();
            if(actualPosition!=null) {
                JSONObject  positionJSON = new JSONObject();
                positionJSON.put("latitude", actualPosition.getLatitude());
                positionJSON.put("longitude",actualPosition.getLongitude());
                userTracking.put(countryPositionField, positionJSON);
            }


            JSONArray versions = new JSONArray();
            JSONObject itemVersion = TrackingUtils.generateVersionTrackingJSON(context);
            versions.put(itemVersion);
            userTracking.put(versionsField, versions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private UserTrackingManager(Context context,JSONObject objectTrackingUser){
        this.context =context;
        this.userTracking = objectTrackingUser;
    }


    private void putValue(String key,boolean value){
        try {
            userTracking.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void save(Context context){
        FileUtils.saveJsonInFile(context,USER_FILE_NAME,this.userTracking);
    }

    private static UserTrackingManager loadUser(Context context){
        JSONObject jsonObject =FileUtils.loadJSONInFile(context,USER_FILE_NAME);
        return new UserTrackingManager(context,jsonObject);
    }

    public static UserTrackingManager getUserTracking(Context context){
        UserTrackingManager user;
        // When the file is missing or unreadable, a new profile with a new user id is created. The
        // flag is set so this fresh profile is offered for sending.
        if(!FileUtils.fileExistMainDir(context,USER_FILE_NAME) || FileUtils.loadJSONInFile(context,USER_FILE_NAME) == null){
            user = new UserTrackingManager(context, UUID.randomUUID().toString());
            user.putValue(waitingToSendField,true);
            user.save(context);

        }else{
            user = loadUser(context);
            user.updateVersion();
        }
        return  user;
    }

    private void updateVersion(){
        try {
            JSONArray versionsJson= userTracking.getJSONArray(versionsField);
            // The array passed is the one held inside userTracking, so saving after a true result
            // writes any change made to it along with the raised flag.
            if(TrackingUtils.updateVersion(context, versionsJson)){
                putValue(waitingToSendField,true);
                save(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserId(){
        String ret=null;
        try {
            ret = userTracking.getString(userIdField);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean trackerIsWaitingToSend() {
        boolean ret =false;
        try {
            ret=userTracking.getBoolean(waitingToSendField);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public JSONObject getObjet() {
        // The copy takes only the listed keys, so the internal waitingToSend flag is never sent.
        // Keys absent from the profile, such as a missing operator or position, are simply not
        // copied.
        String [] champsUser = new String[]{userIdField,deviceField,operatorField,osField,osVersionField,langagueField,countryPositionField,versionsField};
        JSONObject userLite = null;
        try {
            //copy objects
            userLite=  new JSONObject(userTracking,champsUser);
            userLite.put("updateUser",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userLite;
    }

    @Override
    public JSONObject getShortObject() {
        String [] champsUser = new String[]{userIdField,deviceField,operatorField,osField,osVersionField,langagueField,countryPositionField,versionsField};
        JSONObject userLite = null;
        try {
            //copy objects
            userLite=  new JSONObject(userTracking,champsUser);
            // Same copy as getObjet; only updateUser differs, false here and true there.
            userLite.put("updateUser",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userLite;
    }

    /**
     * Clearing the flag and saving means the profile is not offered again until a version change
     * sets the flag back.
     */
    @Override
    public void trackerReceiveSucess() {
        putValue(waitingToSendField,false);
        save(context);
    }
}

/*
 * Reacts to a refreshed Firebase registration token by storing it, subscribing the device to a
 * push topic chosen from the configured push mode, and registering the token with the app's
 * server. onTokenRefresh fetches the token and passes it to sendRegistrationToServer, which reads
 * deviceId and currentApplicationId from static fields of MobyKActivity.
 */
package com.zenravel.client.android.mobyk.services.push.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.PushMode;
import com.zenravel.client.android.mobyk.services.requestManager.PushRegistrationRequestTask;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;

/**
 * <b>Description: </b>
 * <p>Implémentation du service FirebaseInstanceIDService</p>
 */
public class MBKFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MBKFirebaseInstance";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    protected void sendRegistrationToServer(String token) {
        // Save the token and send it to the notification server
        PreferenceUtils.savePushToken(this.getApplicationContext(), token);
        PushRegistrationRequestTask task = new PushRegistrationRequestTask(getApplicationContext());
        // No delegate is set, so the outcome of the registration request is not handled here.
        task.delegate = null;
        PushMode pushMode = PropertiesUtil.getPushMode(getApplicationContext());

        // Register global topic
        String topic = "ALL";
        switch(pushMode) {
            case MOBYVIEWER:
                topic = "APPID_"+ MobyKActivity.currentApplicationId;
                break;
            case DEV:
                topic = "DEV_ALL";
                break;
            default:
                break;
        }
        Log.d(TAG, "[MBKFirebaseInstanceIDService] Register to topic:" + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);

        // The same pushMode that chose the topic also supplies the flag sent along with the token.
        task.sendRegistrationToken(MobyKActivity.deviceId, token, MobyKActivity.currentApplicationId, pushMode.getFlag());
    }
}

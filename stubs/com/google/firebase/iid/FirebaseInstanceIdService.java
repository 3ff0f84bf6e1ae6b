// Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid up to 17, which no registry here
// serves; the served firebase-iid 19 dropped it): an Android Service whose subclass hears of a new
// token through onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

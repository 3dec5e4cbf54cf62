// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which cannot be had here.
// A plain android Service whose callbacks the app overrides; it connects to nothing. A host or a test
// delivers a push by calling onMessageReceived with a RemoteMessage it makes.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}

// Stand-in for Firebase instance id (com.google.firebase.iid), which cannot be had here.
// It makes no outside call: the id and token are random UUIDs made on the device and kept in the
// app's SharedPreferences file "firebase_stub", so they stay the same; they are handed over through
// a completed Task of the real play-services-tasks library.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    public static final String PREFS_NAME = "firebase_stub";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** Uses the running Application, found through the framework's ActivityThread. */
    public static synchronized FirebaseInstanceId getInstance() {
        Application application = currentApplication();
        if (instance == null || instance.context != application) {
            instance = new FirebaseInstanceId(application);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(stored("id"), stored("token")));
    }

    private String stored(String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }

    private static Application currentApplication() {
        Application application = null;
        try {
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // handled below
        }
        if (application == null) {
            throw new IllegalStateException("No running Application");
        }
        return application;
    }
}

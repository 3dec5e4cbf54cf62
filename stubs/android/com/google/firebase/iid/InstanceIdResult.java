// Stand-in for Firebase instance id (com.google.firebase.iid), which cannot be had here.
// The id and token made on the device by FirebaseInstanceId; it makes no outside call.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String id;
    private final String token;

    public InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}

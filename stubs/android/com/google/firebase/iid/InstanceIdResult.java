// Stand-in for Firebase's InstanceIdResult (firebase-iid): the instance id and registration token of this install.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

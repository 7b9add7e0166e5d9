/*
 * Stand-in for Firebase Instance ID, a vendor's cloud service that cannot be reached here: the
 * answer of FirebaseInstanceId.getInstanceId.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

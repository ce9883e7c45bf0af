/*
 * Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId): the push token the app reads.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
